package com.dalleria.ksbiz.data;

/**
 * 단방향 연결 리스트의 노드 클래스
 * 
 */
final class Cell {

  Object value;
  Cell next;

  /**
   * The new cell goes in front of acell, which is null at the end of the list.
   */
  Cell(Object obj, Cell acell) {
    value = obj;
    next = acell;
  }
}
