package com.brararen.cityselect;

import java.util.Comparator;

/**
 * 排序比较器
 */
public class PinyinComparator
  implements Comparator<SortModel>
{
  /**
   * Any pair where either key is "@" or "#" returns 1. Other keys compare with String.compareTo,
   * so "A" sorts before "B".
   */
  public int compare(SortModel o1, SortModel o2)
  {
    if ((o1.getSortLetters().equals("@")) || (o2.getSortLetters().equals("#"))
        || (o1.getSortLetters().equals("#")) || (o2.getSortLetters().equals("@")))
      return 1;
    return o1.getSortLetters().compareTo(o2.getSortLetters());
  }
}
