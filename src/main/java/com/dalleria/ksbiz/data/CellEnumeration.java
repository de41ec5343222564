/*
 * Walks a singly linked chain of Cell nodes from a given head, returning each value once in link
 * order.
 */
package com.dalleria.ksbiz.data;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Cell 연결 리스트를 순회하는 Enumeration 클래스
 * 
 */
final class CellEnumeration implements Enumeration {

  private Cell current;

  public CellEnumeration(Cell acell) {
    current = acell;
  }

  public final boolean hasMoreElements() {
    return current != null;
  }

  public final Object nextElement() {
    // Past the last cell current is null, so further calls throw instead of returning null.
    if (current == null)
      throw new NoSuchElementException();
    Object obj = current.value;
    current = current.next;
    return obj;
  }
}
