package com.brararen.cityselect;

import java.util.Comparator;

/**
 * 排序比较器
 */
public class PinyinComparator
  implements Comparator<SortModel>
{
  /**
   * "@" (located city) sorts first, then "#" (hot cities), then the letters. Other keys compare
   * with String.compareTo, so "A" sorts before "B".
   */
  public int compare(SortModel o1, SortModel o2)
  {
    if ((o1.getSortLetters().equals("@")) || (o2.getSortLetters().equals("#"))
        || (o1.getSortLetters().equals("#")) || (o2.getSortLetters().equals("@")))
      return "#@".indexOf(o2.getSortLetters()) - "#@".indexOf(o1.getSortLetters());
    return o1.getSortLetters().compareTo(o2.getSortLetters());
  }
}
