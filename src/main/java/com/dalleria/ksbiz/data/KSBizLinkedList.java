package com.dalleria.ksbiz.data;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * KSBiz에서 사용되는 단순연결리스트 자료구조
 */
public class KSBizLinkedList
{
	/** 리스트의 head */
	private Cell head;
	
	/**  리스트의 tail */
	private Cell tail;
	
	/** 리스트의 cursor */
	private Cell cursor;
	
	/** 리스트에 포함된 element 갯수 */
	private int count;

	/**
	 * 리스트의 cursor를 처음으로 reset한다.
	 */
	public void reset() 
	{
		cursor = null;
	}
	
	/**
	 * 리스트의 cursor가 다음 위치로 이동할 값이 있는지를 반환한다.<br/>
	 * @return 리스트에 다음 값이 있으면 true, 없을 경우 false를 반환한다.
	 */
	public boolean hasMoreElements()
	{
		return (current() != null);
	}
	
	/**
	 * 리스트의 cursor를 다음 위치로 이동하고, 이동된 위치의 값을 반환한다.
	 * @return 리스트의 cursor가 이동된 위치의 값
	 */
	public Object nextElement()
	{
		// The cursor is the node before the current element, and null means before head. Advancing
		// makes the returned node the cursor, so current() then points past it.
		cursor = (cursor == null) ? head : cursor.next;
		if (cursor == null)
			throw new NoSuchElementException();
		return cursor.value;
	}
	
	/**
	 * 리스트의 cursor 위치에 있는 값을 구한다.
	 * @return 리스트의 cursor 위치에 있는 값
	 */
	public Object currentElement()
	{
		Cell current = current();
		if (current == null)
			throw new NoSuchElementException();
		return current.value;
	}
	
	/**
	 * 리스트의 cursor 위치에 새로운 값을 삽입한다.<br/>
	 * value 값이 cursor 위치에 있는 값보다 앞에 놓인다.
	 * @param value 삽입할 값
	 */
	public void insert(Object value)
	{
		// The new node goes between the cursor and current(). Moving the cursor onto it keeps
		// current() on the same element, so repeated inserts keep their order.
		Cell node = new Cell(value, current());
		if (cursor != null)
		{
			cursor.next = node;
			if (cursor == tail)
				tail = node;
		}
		else
		{
			if (head == null)
				tail = node;
			head = node;
		}
		cursor = node;
		count++;
	}
	
	/**
	 * 리스트의 끝에 새로운 값을 첨부한다.<br/>
	 * 기존에 리스트의 끝에 있던 값 다음에 첨부된다.
	 * @param value 첨부할 값
	 */
	public void append(Object value)
	{
		Cell node = new Cell(value, null);
		if (head == null)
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
	 * 리스트의 cursor 위치에 있는 값을 삭제한다.
	 * @return 삭제한 cursor 위치에 있던 값
	 */
	public Object remove()
	{
		Cell current = current();
		if (current == null)
			throw new NoSuchElementException();
		// Removing the tail makes the node before it the tail, or null when the list empties. The
		// cursor stays put, so current() becomes the following element.
		if (tail == current)
			tail = cursor;
		if (cursor != null)
			cursor.next = current.next;
		else
			head = current.next;
		count--;
		return current.value;
	}
	
	/**
	 * 리스트에 포함된 값의 갯수를 반환한다.
	 * @return 리스트에 포함된 값의 갯수
	 */
	public int size()
	{
		return count;
	}
	
	/**
	 * Enumeration 인터페이스를 생성한다.
	 * @return Enumeration 인터페이스
	 */	
	public Enumeration elements()
	{
      return new CellEnumeration(head);
	}
	
	/**
	 * 리스트의 cursor 위치에 있는 Node를 구한다.
	 * @return 리스트의 cursor 위치에 있는 Cell
	 */	
	private Cell current()
	{
		return (cursor == null) ? head : cursor.next;
	}
	
}
