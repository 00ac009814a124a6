package com.zaltalix.udt.api;

import java.util.List;

/**
 * One page of questions with the number of pages and of questions in all.
 */
public class GetUDTQAListResData {
  private List< GetUDTQAListResList > list;
  private int                         pages;
  private int                         totalCount;

  public List< GetUDTQAListResList > getList() {
    return list;
  }

  public int getPages() {
    return pages;
  }

  public int getTotalCount() {
    return totalCount;
  }
}
