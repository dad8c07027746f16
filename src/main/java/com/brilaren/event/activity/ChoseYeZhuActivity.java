/*
 * Lets the user pick a unit for a work log. The list first shows units saved from earlier picks,
 * and a phone search replaces it with the units the server returns. Picking a row saves it to the
 * local history table and opens AddEventActivity with eventType workLog and the chosen unit. The
 * adapter, the search callback and the click handler all share beeUnitModels, so every change to
 * it must be followed by notifyDataSetChanged.
 */
package com.brilaren.event.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telterel.util.CommonUtil;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.dao.BeeUnitHistoryDao;
import com.brilaren.dao.DBHelper;
import com.brilaren.entity.BeeUnitHistory;
import com.brilaren.entity.BeeUnitModel;
import com.brilaren.entity.TransferObject;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择业主界面
 */
public class ChoseYeZhuActivity extends BeeBaseActivity{
    private ListView listView;
    private BeeUnitHistoryDao beeUnitHistoryDao;
    /**
     * Backing list for YeZhuAdapter. A successful search reassigns it, and the adapter picks up
     * the new list because it reads this field on each call.
     */
    private List<BeeUnitModel> beeUnitModels=new ArrayList<>();
    private ImageView search;
    private EditText editText;
    private YeZhuAdapter adapter;
    private BeeUnitModel unitModel;


    @Override
    protected void initViews() {
        // Order matters: initData creates the adapter and DAO that initClick and showHistory use.
        findViews();
        initData();
        initClick();
        showHistory();
    }

    private void showHistory() {
        List<BeeUnitHistory> beeUnitHistories=beeUnitHistoryDao.loadAll();
        // With no saved history, the list stays empty until a search. Otherwise each history row
        // is converted to a BeeUnitModel and appended.
        if(beeUnitHistories!=null&&beeUnitHistories.size()>0){
            for(int i=0;i<beeUnitHistories.size();i++){
                beeUnitModels.add(new BeeUnitModel(beeUnitHistories.get(i)));
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initClick() {
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showSimpleProgressDialog("正在搜索装修用户...", activity);
                String phone=editText.getText().toString();
                String url= "http://203.0.113.10/platform/api/bee/findOwner";
                TransferObject data=new TransferObject();
                data.setUserBindingPhone(phone);
                BeeRequest request=new BeeRequest(url, new BeeHttpResListener() {
                    @Override
                    public void onSuccess(TransferObject data) {
                        // A null reply or a null list leaves the current rows, history included,
                        // on screen. An empty list clears them and shows a hint to try another
                        // number.
                        if(data!=null&& data.getBeeUnitModelList()!=null){
                            beeUnitModels=data.getBeeUnitModelList();
                            if(beeUnitModels.size()<=0){
                                CommonUtil.showMessage(context,"抱歉找不到任何该业主的信息，请修改手机号在尝试搜索",Toast.LENGTH_LONG);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        CommonUtil.showMessage(context, R.string.server_error_default_msg);
                    }

                    @Override
                    public void onEnd() {
                        // Closes the progress dialog opened at the start of the click.
                        CommonUtil.dismissSimpleProgressDialog();
                    }
                }, data);
                request.execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // unitModel must be set before saveHistory, which reads this field rather than
                // taking a parameter.
                unitModel=beeUnitModels.get(position);
                Intent intent=new Intent(context,AddEventActivity.class);
                // AddEventActivity uses workLog to read the unit extra and store its id as the
                // event party.
                intent.putExtra("eventType", "workLog");
                intent.putExtra("unit",unitModel);
                saveHistory();
                startActivity(intent);
            }
        });
    }

    private void saveHistory(){
        BeeUnitHistory beeUnitHistory=new BeeUnitHistory(unitModel);
        // insertOrReplace overwrites any row with the same key instead of failing on it.
        beeUnitHistoryDao.insertOrReplace(beeUnitHistory);
    }
    private void initData() {
        adapter=new YeZhuAdapter();
        listView.setAdapter(adapter);
        beeUnitHistoryDao= DBHelper.getDaoSession(context,BeeApplication.getDBName(context)).getBeeUnitHistoryDao();
    }



    private void findViews() {
        listView=(ListView)this.findViewById(R.id.yezhu_list);
        search=(ImageView)this.findViewById(R.id.search);
        editText=(EditText)this.findViewById(R.id.search_phone);
    }


    @Override
    protected int getContentView() {
        return R.layout.act_chose_yezhu;
    }

    @Override
    protected String getActionBarTitle() {
        return "选择业主";
    }

    /**
     * Caches a row's text views so getView does not repeat findViewById calls.
     */
    class ViewHolder{
        TextView address;
        TextView title;
        TextView phone;
        TextView tag;
    }

    class YeZhuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return beeUnitModels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BeeUnitModel unitModel=beeUnitModels.get(position);
            ViewHolder holder=null;
            // Views are looked up once per new row and cached in the holder tag, and recycled rows
            // reuse that holder.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.yezhu_item,null);
                holder.address=(TextView)convertView.findViewById(R.id.yezhu_address);
                holder.tag=(TextView)convertView.findViewById(R.id.yezhu_tag);
                holder.phone=(TextView)convertView.findViewById(R.id.yezhu_phone);
                holder.title=(TextView)convertView.findViewById(R.id.yezhu_title);
                convertView.setTag(holder);
            }
            holder=(ViewHolder)convertView.getTag();
            // Each row shows the address, phone and title after fixed prefixes.
            holder.address.setText("地址:"+unitModel.getUnitAddress());
            holder.phone.setText("手机号:"+unitModel.getUnitPhone());
            holder.title.setText("装修用户:"+unitModel.getUnitTitle());
            return convertView;
        }
    }
}
