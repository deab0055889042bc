/*
 * Backs an alphabetical city ListView, showing each row's name plus a letter header on the first
 * row of each group, with "@" shown as 定位城市 and "#" as 热门城市. A section is the character code of a
 * row's first sort letter, and getPositionForSection scans for the first row with that code.
 * Headers are therefore right only when the list is already grouped by letter, as PinyinComparator
 * orders it.
 */
package com.brararen.cityselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brararen.activity.R;

import java.util.List;

public class SortAdapter extends BaseAdapter
  implements SectionIndexer
{
  private List<SortModel> list = null;
  private Context mContext;

  public SortAdapter(Context mContext, List<SortModel> list)
  {
    this.mContext = mContext;
    this.list = list;
  }

  /**
   * Replaces the backing list reference and redraws; the caller's list object itself is held from
   * then on.
   */
  public void updateListView(List<SortModel> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  public int getCount()
  {
    return this.list.size();
  }

  public Object getItem(int position)
  {
    return this.list.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    SortModel mContent = this.list.get(position);
    ViewHolder viewHolder = null;
    // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when a row
    // is first inflated.
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(this.mContext).inflate(R.layout.city_item, null);
      viewHolder.tvTitle = ((TextView)convertView.findViewById(R.id.title));
      viewHolder.tvLetter = ((TextView)convertView.findViewById(R.id.catalog));
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder)convertView.getTag();
    }

    // Example: letters @, #, A, A, B; row 3 has section 65 ('A'), getPositionForSection(65)
    // returns 2, so row 2 shows the header and row 3 hides it.
    int section = getSectionForPosition(position);
    if (position == getPositionForSection(section)) {
      viewHolder.tvLetter.setVisibility(View.VISIBLE);
      String sortLetter = mContent.getSortLetters();
      if (sortLetter.equals("@"))
        sortLetter = "定位城市";
      else if (sortLetter.equals("#")) {
        sortLetter = "热门城市";
      }
      viewHolder.tvLetter.setText(sortLetter);
    } else {
      viewHolder.tvLetter.setVisibility(View.GONE);
    }

    viewHolder.tvTitle.setText(this.list.get(position).getName());

    return convertView;
  }

  public int getSectionForPosition(int position)
  {
    return this.list.get(position).getSortLetters().charAt(0);
  }

  public int getPositionForSection(int section)
  {
    for (int i = 0; i < getCount(); i++) {
      String sortStr = this.list.get(i).getSortLetters();

      char firstChar = sortStr.toUpperCase().charAt(0);
      if (firstChar == section) {
        return i;
      }
    }

    // -1 when no row's upper-cased first character equals the section.
    return -1;
  }

  public Object[] getSections()
  {
    return null;
  }

  static final class ViewHolder
  {
    TextView tvLetter;
    TextView tvTitle;
  }
}
