/*
 * Shows one user's photos in a cover-flow style gallery loaded from the server, along with a
 * banner ad and a logout receiver. After the first layout pass, detail() fetches the photo list
 * for the "uid" extra. It fills four parallel lists (id, name, user id, image URL) that stay
 * index-aligned, and hands the image list to ImageAdapter, whose square cells are half the
 * container's height. Tapping a cell opens FullPhoto for that index. When FullPhoto returns
 * RESULT_OK, the list is reloaded and the earlier selection is restored through cp.
 */
package com.obdania.chatipie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowPhoto extends Activity{

	/**
	 * Scratch fields written for each entry while parsing the reply in detail(); only the lists
	 * below keep the values.
	 */
	private String name,image,id;
	private Session sess;
	private Gallery gallery;
	private GalleryFlow galleryFlow;
	JSONArray[] df;

	RelativeLayout ll;
	private ImageLoader il ;
	private String user_id;
	protected String s;
	private Menu m;
/**
 * photosize and videosize are only ever reset to zero at the start of each load.
 */
int type=1,
photosize=0,
videosize=0;
 private String[] islike;
 /**
  * Parallel lists: entry i of each describes the same photo, so they are always cleared and
  * appended together.
  */
 ArrayList<String> sid = new  ArrayList<String>();
 ArrayList<String> sname = new  ArrayList<String>();
 ArrayList<String> simage = new  ArrayList<String>();
 ArrayList<String> suser = new  ArrayList<String>();
 /**
  * Gallery position to reselect after a reload; it stays 0 until FullPhoto returns RESULT_OK.
  */
 int cp=0;
 /**
  * Owner whose photos are listed, taken from the "uid" extra and appended to the request URL.
  */
 private String idd;
 LogOutReciever log =new LogOutReciever();
 String fid,fimg;

 @Override
 public void onStart() {
   super.onStart();
  // Created again on every start, not just once in onCreate.
  new HoriMenu(ShowPhoto.this,1);
 }
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    il = new ImageLoader(ShowPhoto.this);
       setContentView(R.layout.photoshow);
       AdView adView = new AdView(this);
       adView.setAdUnitId(getString(R.string.adid));
		adView.setAdSize(AdSize.BANNER);
		 LinearLayout layout = (LinearLayout)findViewById(R.id.addlayout);
			layout.addView(adView);
		
			// Only the emulator is registered as a test device, so real devices request live ads.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.build(); 

			adView.loadAd(adRequest);
		m=new Menu(ShowPhoto.this);
       sess= new Session(ShowPhoto.this);
       sess.getUserDetails();
       idd=getIntent().getStringExtra("uid");
       try {
    	   Intent in = getIntent();
    	   fid=in.getStringExtra("fid"); 
    	   fimg=in.getStringExtra("fimg");
    	   Log.i("gggg",fid);
} catch (Exception e) {
	e.printStackTrace();
}
       galleryFlow=(GalleryFlow) findViewById(R.id.Gallery01);
       ll=(RelativeLayout) findViewById(R.id.ll1);
       ViewTreeObserver vto = ll.getViewTreeObserver(); 
       // Load the photos once the layout has its height
       vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
           @Override 
           public void onGlobalLayout() { 
        	   detail();
               // Removing the listener stops later layout passes, such as the one caused by
               // filling the gallery, from starting another load.
               ll.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
           } 
       });
       
       galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    	   public void onItemClick(AdapterView<?> parent, View view,
    			   final int position, long id) {
    		   
    	 
    			   // position indexes all four lists directly, so they must match the adapter's
    			   // contents; both "id" and "user" carry the uploader's user id.
    			   Intent i=new Intent(getApplicationContext(),FullPhoto.class);
    			   i.putExtra("pid",sid.get(position));
    			   i.putExtra("id",suser.get(position));
    			   i.putExtra("name", sname.get(position));
    			   i.putExtra("user", suser.get(position));	    		   
    			   i.putExtra("img",simage.get(position));	     	    		
    			   // Request code 111 is the one onActivityResult reacts to.
    			   startActivityForResult(i, 111);
    	      
    	      
       }
       });
       IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(log, intentFilter);
       
	}

	 @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(log);
	}
	 
/**
 * Shows msg in a dialog whose OK button also finishes this activity, so every alert here ends the
 * screen, including the error alerts from detail().
 */
public void alert(String msg) {
	 
	final AlertDialog alertDialog = new AlertDialog.Builder(ShowPhoto.this).create();
	// Setting Dialog Title
	alertDialog.setTitle("ChatiPie");
	// Setting Dialog Message
	alertDialog.setMessage(msg);
	// Setting Icon to Dialog
	alertDialog.setIcon(R.drawable.ic_launcher);
	// Setting OK Button
	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
		alertDialog.cancel();
		finish();
	}
	});
	// Showing Alert Message
	alertDialog.show();
	}


 /**
  * Builds one fixed-size ImageView per gallery cell and loads its picture through the activity's
  * ImageLoader.
  */
 public class ImageAdapter extends BaseAdapter {
 	
     public ImageAdapter(Context c,ArrayList<String> image,int i) {
         mContext = c;
         // Keeps a reference to the list passed in; in detail() that is the activity's own simage,
         // so clearing it there also empties this adapter.
         simage = image;
         mImages = new ImageView[simage.size()];
         layoutwidth=i;
     }

     private Resources getResources() {
         return null;
     }

     public int getCount() {
         return simage.size();
     }

     public Object getItem(int position) {
         return position;
     }

     public long getItemId(int position) {
         return position;
     }

     public View getView(int position, View convertView, ViewGroup parent) {
         // A new view is made on every call and convertView is ignored, so each cell starts blank
         // until the loader fills it.
         ImageView imageView = new ImageView(mContext);
         imageView.setTag(position);
         // Cells are square: with a container 800 px tall, onPreExecute passes 400, giving 400×400
         // cells.
         imageView.setLayoutParams(new Gallery.LayoutParams(layoutwidth,layoutwidth));
         Log.i("ffff",simage.get(position));
         il.DisplayImage(simage.get(position), imageView);
        return imageView;
     }

     int mGalleryItemBackground;
     ArrayList<String> simage = new ArrayList<String>();
     private ImageView[] mImages;
     int layoutwidth;
     private Context mContext;
 }

	 @Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		   super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
			case 111:
				if(resultCode ==RESULT_OK){
					// Records where the gallery was before reloading so onPostExecute can reselect
					// it.
					cp=galleryFlow.getSelectedItemPosition();
					detail();
				}
				break;

			default:
				break;
			}
	 }

	 public void detail()
		{
			// Fetches the photo list off the main thread and rebuilds the gallery on it; each call
			// makes a new task.
			AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
		   	 private HttpResponse response;
		   	 String url;
		   	 ProgressDialog dialog =new ProgressDialog(ShowPhoto.this);
		   	 private String[] comm,pvideo;
		   	 private int height;
		   	 private ImageAdapter adapter1;
				@Override
				protected void onPreExecute() {
					photosize=0;
		    		videosize=0;
		    		// Read on the main thread before the request. This is why detail() waits for
		    		// layout, since ll has no height before then.
		    		height=ll.getHeight()/2;
		         	final View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog, null);  
				    dialog.setIndeterminate(true);
				     dialog.setCancelable(false);
				     dialog.show();
				    // Set after show() so the custom layout replaces the content ProgressDialog
				    // builds when it is first shown.
				    dialog.setContentView(layout);
				}
		   	 
				@Override
				protected Void doInBackground(Void... params) {
					 // The base comes from the url string resource, with the owner id appended to
					 // the path; the POST carries no body.
					 url=getResources().getString(R.string.url)+"PhotoGalleries/photos/"+idd;
					
		    	    
					   HttpClient httpclient = new DefaultHttpClient();
					    HttpPost httppost = new HttpPost(url);
					     // Execute HTTP Post Request
					    try
					    { response = httpclient.execute(httppost);
					   } catch (ClientProtocolException e)
					    { 
					        e.printStackTrace();
					   }
				        catch (IOException e)
				   
				        {
				            e.printStackTrace();
				        } 
				           try 
				           {
				               // A failed request has no response, and leaves no earlier reply in s.
				               s = response == null ? null : EntityUtils.toString(response.getEntity());
				           }catch (ParseException e)
				            {
				                e.printStackTrace();
				            } 
				           catch (IOException e)
				           {
				                e.printStackTrace();
				            }
				           Log.i("fhgfhj","" + s);
					return null;
				}
				
				
				@Override
				protected void onPostExecute(Void result) {
				
		            	dialog.dismiss();
		    	    try {
			     		// Any exception while parsing, including a reply that is not a JSON
			     		// object, goes to the catch below, whose alert closes the activity.
			     		JSONObject obj1= new JSONObject(s);
			     		String error=obj1.getString("error");
		                // The server signals success with error "0"; any other value comes with a
		                // message in msg.
		                if(error.equals("0")){
		                // Drop the entries of an earlier load before refilling
		                sid.clear();
		                sname.clear();
		                suser.clear();
		                simage.clear();
		                JSONArray arr=obj1.getJSONArray("list");		                
		                for(int i=0;i<arr.length();i++)
			     			{
			     				JSONObject obj2=arr.getJSONObject(i);
			     				// Each entry holds a PhotoGallery object (id, image, user_id) and
			     				// a User object (name).
			     				JSONObject obj3=obj2.getJSONObject("PhotoGallery");
                     				
                				id=obj3.getString("id");
			     				JSONObject obj4=obj2.getJSONObject("User");
			     				name=obj4.getString("name");
			     				image=obj3.getString("image");
			     				user_id=obj3.getString("user_id");
			     				       			     				
			     				sid.add(id);
			     				sname.add(name);
			     				suser.add(user_id);
			     				simage.add(image);
			     				Log.i("info",sid+" "+sname+" "+suser+" "+simage);
			     		}                
		                }
		                else{
		                	final String msg=obj1.getString("msg");
		                	// The lists are left as they were, so the adapter below still shows
		                	// the previous load; the alert then finishes the activity.
		                	alert(msg);
		                	
		                }

		                 // Runs on both branches, making a fresh adapter each time, sized from the
		                 // height taken in onPreExecute.
		                 adapter1=new ImageAdapter(ShowPhoto.this, simage, height);
		        		 galleryFlow.setAdapter(adapter1);
		        		 Log.i("dddddddd", "jfffffffffffffffffffffffffffff");
		        		 // Restores the position saved in onActivityResult; on the first load cp
		        		 // is 0.
		        		 galleryFlow.setSelection(cp);
		    	       
		    		}catch (Exception e) {
		    			e.printStackTrace();
		    			alert("Connection failed, please try again");
					}
					
				}
				
			};
			// Without a connection nothing is fetched and no message is shown, so the gallery
			// stays empty or as it was.
			if(DetectNetwork. hasConnection(getApplicationContext()))
			updateTask.execute((Void[]) null);
			
		}
	 
}
