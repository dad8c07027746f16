/*
 * Handles the like toggle on an event row. When a compound button is checked for an event not yet
 * liked, it raises the count in the model and on the button, then posts the event to the server.
 * The button's tag must hold the EventModel. The constructor's type, G_LOG or G_FORUM, picks the
 * endpoint, and the caller's listener gets the reply.
 */
package com.brilaren.event;

import android.content.Context;
import android.widget.CompoundButton;

import com.telterel.util.Json;
import com.brilaren.BeeApplication;
import com.brilaren.entity.EventModel;
import com.brilaren.entity.TransferObject;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnGoodClickListener implements  CompoundButton.OnCheckedChangeListener{
    private Context context;
    private BeeHttpResListener beeHttpResListener;
    private String type;

    public OnGoodClickListener(Context context,BeeHttpResListener beeHttpResListener,String type) {
        this.context = context;
        this.beeHttpResListener=beeHttpResListener;
        this.type=type;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EventModel eventModel = (EventModel)buttonView.getTag();
        // Only a fresh check on an unliked event counts, and unchecking does nothing. Setting
        // isGood to true stops a repeated check from adding again. For example, a count of 4 shows
        // 5 on the button before the request is sent.
        if (!eventModel.getIsGood() && isChecked) {
            eventModel.setGoodCount(eventModel.getGoodCount() + 1);
            buttonView.setText(eventModel.getGoodCount() + "");
            eventModel.setIsGood(true);
            String url="";
            if(type.equals("G_LOG")){
                url= "http://203.0.113.10/platform/api/bee/goodEvent";
            }else if(type.equals("G_FORUM")){
                url="http://203.0.113.10/platform/api/bee/goodForumEvent";
            }
            TransferObject data=new TransferObject();
            List<EventModel> eventModels=new ArrayList<>();
            eventModels.add(eventModel);
            data.setEventModels(eventModels);
            data.setCurrentUser(BeeApplication.getCurrentUser(context));
            // The server gets a single form field, jsonStr, holding the JSON of the one-event list
            // and the current user.
            Map<String, String> mMap = new HashMap<>();
            mMap.put("jsonStr", Json.get().toString(data));
            BeeRequest beeRequest=new BeeRequest(url,beeHttpResListener,mMap);
            beeRequest.execute();
        }
    }
}
