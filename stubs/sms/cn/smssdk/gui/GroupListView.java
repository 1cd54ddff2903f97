// Stand-in for the SMS verification SDK's cn.smssdk.gui.GroupListView (a sign-in service that
// can't be had here): a list whose rows belong to groups, reporting clicks as group and position.
package cn.smssdk.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class GroupListView extends ListView {

    public interface OnItemClickListener {
        void onItemClick(GroupListView parent, View view, int group, int position);
    }

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final GroupListView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(GroupListView.this, view, 0, position);   // one group, 0
            }
        });
    }
}
