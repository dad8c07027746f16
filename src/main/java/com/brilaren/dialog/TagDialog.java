/*
 * Shows a dialog of checkable tags loaded from the local database and tracks which ones the user
 * has ticked. onCreateView reads the starting selection from the arguments, loads the stored tags,
 * then builds one checkbox row per tag. Checkbox changes edit the shared selectTags list in place.
 * The search button attaches that list to the clicked view's tag and hands the view to the
 * listener set through setOnSearchClick, while onResume sizes the window.
 */
package com.brilaren.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telterel.util.CommonUtil;
import com.brilaren.BeeApplication;
import com.brilaren.R;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.TagDao;
import com.brilaren.entity.Tag;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class TagDialog extends DialogFragment {

    private List<Tag> tags;
    private TagDao tagDao;
    private View view;
    private Button searchBtn;
    private View.OnClickListener searchBtnListener;
    private LayoutInflater inflater;
    /**
     * Working selection, seeded from the arguments and edited by checkbox changes; the search
     * callback receives this same list object.
     */
    private List<Tag> selectTags;
    private CompoundButton.OnCheckedChangeListener changeListener;
    private FlowLayout layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_tag_list,null,false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setTitle("筛选条件");

        this.inflater=inflater;
        // An arguments Bundle is required here; a missing "tags" entry just yields an empty
        // selection.
        selectTags=getArguments().getParcelableArrayList("tags");
        if(selectTags==null) selectTags=new ArrayList<>();

        searchBtn = (Button)view.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the selection back through the view's tag, e.g. (List<Tag>)
                // v.getTag(), not through a return value.
                v.setTag(selectTags);
                if(searchBtnListener!=null)  searchBtnListener.onClick(v);
            }
        });

        // Tags must be loaded before init, which iterates over them.
        loadTagSFromDb();

        init();

        return view;
    }

    private void loadTagSFromDb() {
        tags=new ArrayList<>();
        String dbName = BeeApplication.getDBName(getActivity());
        tagDao=DBHelper.getDaoSession(getActivity(),dbName).getTagDao();
        tags=tagDao.loadAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager wm=getDialog().getWindow().getWindowManager();
        // Sizes the window to 90% of screen width and 50% of height, truncated to int: a 1080x1920
        // screen gives 972x960.
        getDialog().getWindow().setLayout((int)(CommonUtil.getScreenWith(wm)*0.9),(int)(CommonUtil.getScreenHeight(wm)*0.5));
    }

    private void init(){
        layout = (FlowLayout)view.findViewById(R.id.flowLayout);

        for(int i=0;i<tags.size();i++){
            View item =inflater.inflate(R.layout.tag_itme,null,false);
            CheckBox cb = (CheckBox)item.findViewById(R.id.tag_checkBox);

            // Set before any listener is attached, so pre-selected tags are not appended to
            // selectTags a second time.
            cb.setChecked(getIsSelected(tags.get(i)));

            TextView tv =(TextView)item.findViewById(R.id.tag_name);
            tv.setText(tags.get(i).getTagName());
            // The Tag rides on the checkbox so the change listener can recover which tag was
            // toggled.
            cb.setTag(tags.get(i));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(changeListener!=null) changeListener.onCheckedChanged(buttonView,isChecked);
                }
            });
            // Index 0 inserts each row at the front, so rows appear in reverse of the loaded
            // order.
            layout.addView(item,0);

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Matching is by tag id because tags from the arguments are different
                    // instances from the database ones.
                    Tag tag =(Tag)buttonView.getTag();
                    if (isChecked) {
                        selectTags.add(tag);
                    }else{
                        for(int i=0;i<selectTags.size();i++){
                            if(tag.getTagId().longValue()==selectTags.get(i).getTagId().longValue()) selectTags.remove(selectTags.get(i));
                        }
                    }
                }
            });
        }
    }

    /**
     * True when a selected tag has the same id; both tags need a non-null id or longValue throws.
     */
    private boolean getIsSelected(Tag tag){
        for(Tag t:selectTags){
            if(tag.getTagId().longValue()==t.getTagId().longValue()) return true;
        }
        return false;
    }

    public void setOnSearchClick(View.OnClickListener listener){
        searchBtnListener=listener;
    }
}
