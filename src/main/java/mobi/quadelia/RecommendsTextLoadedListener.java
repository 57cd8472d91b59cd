/*
 * Turns recommendations JSON into the header carousel. The first three entries of data.list become
 * parallel arrays of icon URLs, ids and names, which back a RecommendsAdapter set on the header's
 * ViewFlow. Null text is ignored, and any exception is printed and ends the setup at the failing
 * step.
 */
package mobi.quadelia;

import mobi.quadelia.adapter.RecommendsAdapter;
import mobi.quadelia.info.AppInfo;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.widget.CircleFlowIndicator;
import mobi.quadelia.widget.ViewFlow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecommendsTextLoadedListener implements TextLoadListener {
	
	final ActivityRecommendsList activity;
	RecommendsTextLoadedListener(ActivityRecommendsList activity)
	{
		this.activity = activity;
	}
	public final void  textLoaded(String s)
	{
		 if(s != null)
	         {
				try 
			 	{
					// Exactly three entries are read. If data.list holds fewer, getJSONObject
					// throws and the catch ends the setup before any view is touched.
					AppInfo[] list = new AppInfo[ 3 ];
			 		JSONObject jsonObj = new JSONObject(s);
	                JSONObject data = jsonObj.getJSONObject("data");
			    	JSONArray jsonList = data.getJSONArray("list");
			    	for (int i = 0; i < list.length; i++) 
			    	{
			    		JSONObject appobj = jsonList.getJSONObject(i);
			    		list[i] =  new AppInfo();
				    	AppInfo app = list[i];
				    	// The icon field is appended to AppConfig.IMG_URL to form the full URL.
				    	app.iconUrl = AppConfig.IMG_URL+appobj.getString("icon");
						app.name = appobj.getString("name");
						app.id = appobj.getInt("id");
					}
			 	// Index i of each array describes the same app, because the adapter receives the
			 	// arrays separately.
			 	String[] iconUrl = new String[list.length];
		        int[] id = new int[list.length];
		        String[] name = new String[list.length];
		        
		        for(int i = 0; i < iconUrl.length; i++)
		        {
		        	iconUrl[i] = list[i].iconUrl;
		        	id[i] = list[i].id;
		        	name[i] = list[i].name;
		        }
			 	
			 	
			 	activity.viewFlow = (ViewFlow) activity.headerView.findViewById(R.id.j7_viewflow);
			 	activity.flowIndicator = (CircleFlowIndicator) activity.headerView.findViewById(R.id.j7_viewflowindic);
			 	
				activity.viewFlow.a(id.length);
	    		activity.viewFlow.a(activity.flowIndicator);
	    		activity.viewFlow.d();
		    	activity.viewFlow.setAdapter(new RecommendsAdapter(activity.context, iconUrl,id, name));
		    	activity.viewFlow.setSelection(15501);
		    	ActivityRecommendsList.markFlowStarted(activity);
		    	activity.viewFlow.a(); 

				} catch (JSONException e) 
				{
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
					
	     }	
	}
}
