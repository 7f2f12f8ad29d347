/*
 * List adapter that shows quest steps as rows numbered Этап 1, Этап 2 and so on, revealing their
 * text step by step. A step's start message is shown only if it is the first step or the previous
 * step is checked. Its end message is shown only if the step itself is checked; otherwise
 * placeholder text is used. Row ids are simply positions. The list passed in is held by reference,
 * so changes to it show up on the next getView call.
 */
package app.quest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormetia.beardetector.R;

import java.util.ArrayList;

public class QuestAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in; getCount and getView read it on every
     * call.
     */
    public ArrayList<QuestItem> items;

    public QuestAdapter(Context context, ArrayList<QuestItem> list) {
        super();
        this.items = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a new row on each scroll. Every text and colour is
        // set below on all paths, so nothing stale from a recycled row remains.
        View view = convertView;

        if (view==null)  {
            view = inflater.inflate(R.layout.questitem,parent,false);
        }

        QuestItem item = items.get(position);

        ((TextView)view.findViewById(R.id.movenom)).setText("Этап " +  (position+1));

        if (position==0) {
            ((TextView)view.findViewById(R.id.startmessage)).setText("1. "+item.startMessage);
            if (!item.checked) ((TextView)view.findViewById(R.id.endmessage)).setText("2. Информация скрыта");
            else  ((TextView)view.findViewById(R.id.endmessage)).setText("2. "+item.endMessage);
        }

        // later steps stay hidden until the previous one is completed
        if (position>0) {
            // For example, with step 1 checked and step 2 not, row 2 shows its start message but
            // hides its end message, and row 3 hides both.
            if (items.get(position-1).checked) {
                ((TextView)view.findViewById(R.id.startmessage)).setText("1. "+item.startMessage);
                if (item.checked) ((TextView)view.findViewById(R.id.endmessage)).setText("2. "+item.endMessage);
                else ((TextView)view.findViewById(R.id.endmessage)).setText("2. Информация скрыта");
            } else {
                ((TextView)view.findViewById(R.id.startmessage)).setText("1. Информация скрыта");
                ((TextView)view.findViewById(R.id.endmessage)).setText("2. Информация скрыта");
            }
        }
        // Completed steps are drawn in green, the others in the row's white.
        int colour = Color.parseColor(item.checked ? "#00ff00" : "#ffffff");
        ((TextView) view.findViewById(R.id.startmessage)).setTextColor(colour);
        ((TextView) view.findViewById(R.id.endmessage)).setTextColor(colour);
        return view;
    }

}
