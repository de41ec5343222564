/*
 * A singly linked list with a count and one shared cursor that drives reset, nextElement,
 * currentElement, insert and remove. The cursor holds the node before the current one, and null
 * makes head current, so reset starts iteration again from the front.
 */
package com.dalleria.ksbiz.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 단순연결리스트 자료구조(thread-safe 하지 않음)
 */
public class KSBizDataList
{
	/** List head */
	private Node head;

	/** List tail */
	private Node tail;

	/** List cursor */
	private Node cursor;

	/** element number */
	private int count;

	public void reset()
	{
		cursor = null;
	}

	public boolean hasMoreElements()
	{
		return (current() != null);
	}

	/**
	 * Moves the cursor onto the current node and returns it; on an empty list, or past tail, it
	 * throws.
	 */
	public Object nextElement()
	{
		cursor = (cursor == null) ? head : cursor.next;
		if(cursor == null)
			throw new NoSuchElementException();
		return cursor.value;
	}

	public Object currentElement()
	{
		Node current = current();
		if(current == null)
			throw new NoSuchElementException();
		return current.value;
	}

	/**
	 * Cursor moves to the new node, so the same old element stays current, now after the inserted
	 * one.
	 */
	public void insert( Object value)
	{
		// insert before current element
		Node node = new Node( value, current());
		if(cursor != null)
		{
			cursor.next = node;
			if(cursor == tail)
				tail = node;
		}
		else
		{
			if(head == null)
				tail = node;
			head = node;
		}
		cursor = node;
		count++;
	}

	public void append( Object value)
	{
		// append to end of list
		Node node = new Node( value, null);
		if(head == null)
		{
			head = node;
			tail = node;
		}
		else
		{
			tail.next = node;
			tail = node;
		}
		count++;
	}

	/**
	 * Cursor stays put, so the removed node's successor becomes current; removing the last node
	 * moves tail back to the cursor, or to null.
	 */
	public Object remove()
	{
		Node current = current();
		if(current == null)
			throw new NoSuchElementException();
		if(tail == current)
			tail = cursor;
		if(cursor != null)
			cursor.next = current.next;
		else
			head = current.next;
		count--;
		return current.value;
	}

	public int size()
	{
		return count;
	}

	public Enumeration elements()
	{
		return new Enumerator(head);
	}

	private Node current()
	{
		return (cursor == null) ? head : cursor.next;
	}
}
