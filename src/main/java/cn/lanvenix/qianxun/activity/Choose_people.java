/*
 * Shows one applicant for a posted requirement and lets the poster select them. Everything
 * displayed comes from intent extras: applicant id, name, list position, avatar URL, message,
 * completed count and a Sure_closed holding two index-keyed maps of attached picture URLs. The
 * small URLs fill up to four thumbnails through ImageFetcher, and tapping a thumbnail opens
 * PictureActivity with the large URL at the same index. Confirming posts userId, userToken,
 * requirementId and candidateId to the select-candidate endpoint on a worker thread. The Handler
 * turns the reply into a toast, and on success hands the applicant's id and position back to the
 * caller through setResult before finishing.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.Choosepeople;
import cn.lanvenix.qianxun.domain.Sure_closed;
import cn.lanvenix.qianxun.util.HttpUtil;

import com.tysci.util.bitmap.ImageCache;
import com.tysci.util.bitmap.ImageFetcher;
import com.tysci.util.bitmap.ImageResizer;
import com.tysci.util.bitmap.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择申请人
 */
public class Choose_people extends Activity{
	private TextView choose_send,choose_title,choose_back,tv_choosepeople_username;
	private TextView choose_people_juli,tv_choosepeople_crc,choose_people_text;
	private Button choose_people_btn;
	private ImageView tv_choosepeople_icon,choose_people_pic,choose_people_pic2,choose_people_pic3,choose_people_pic4;
	private ImageView choose_completeScore1,choose_completeScore2,choose_completeScore3,choose_completeScore4,choose_completeScore5;
	private Choosepeople choosepeople;
	private String distance,crc;
	private ImageResizer mImageWorker;
	private static final int SETCODE = 120;
	private String requirementId,id;
	private int completeScore;
	private Handler handler;
	private String name,picture,candidateWords;
	/**
	 * Both maps are read with keys 0 to size-1. The first holds the small URLs shown in the
	 * thumbnails; the second holds the large URLs passed to PictureActivity.
	 */
	private Map<Integer,String> candidateAppendedPicture,candidateAppendedPicturebig;
	private String candidateAppendedPictures;
	private LinearLayout prompt_linearlayout,prompt_chooselayout;
	private TextView prompt_text;
	/**
	 * Index of this applicant in the caller's list, returned as "cjr_position" so the caller knows
	 * which row was chosen.
	 */
	private int position;
	private Serializable sureClosed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.choose_people);
		prompt_text = (TextView) findViewById(R.id.prompt_text);
		prompt_linearlayout = (LinearLayout) findViewById(R.id.prompt_linearlayout);
		prompt_chooselayout = (LinearLayout) findViewById(R.id.prompt_chooselayout);
		tv_choosepeople_username=(TextView) findViewById(R.id.tv_choosepeople_username);
		choose_people_text=(TextView) findViewById(R.id.choose_people_text);
		tv_choosepeople_icon=(ImageView) findViewById(R.id.tv_choosepeople_icon);
		choose_people_pic=(ImageView) findViewById(R.id.choose_people_pic);
		choose_people_pic2=(ImageView) findViewById(R.id.choose_people_pic2);
		choose_people_pic3=(ImageView) findViewById(R.id.choose_people_pic3);
		choose_people_pic4=(ImageView) findViewById(R.id.choose_people_pic4);
		tv_choosepeople_crc=(TextView) findViewById(R.id.tv_choosepeople_crc);
		//获取任务id和用户id
		requirementId = getIntent().getExtras().getString("requirementId");
		// These reads assume the launching intent carries an extras bundle; getExtras() returns
		// null when it has none, and the first read above would then throw.
		id = getIntent().getExtras().getString("id");
		name = getIntent().getExtras().getString("name");
		completeScore = getIntent().getExtras().getInt("completeScore");
		position = getIntent().getExtras().getInt("position");
		picture = getIntent().getExtras().getString("picture");
		candidateWords = getIntent().getExtras().getString("candidateWords");
		crc = getIntent().getExtras().getString("crc");
		sureClosed = getIntent().getExtras().getSerializable("candidateAppendedPicture");
		// The extra must be a Sure_closed or this cast throws ClassCastException; the two getters
		// supply the small and large picture maps.
		candidateAppendedPicture = ((Sure_closed)sureClosed).getCandidateAppendedPicture_little();
		candidateAppendedPicturebig = ((Sure_closed)sureClosed).getCandidateAppendedPicture();
		tv_choosepeople_crc.setText("完成"+crc+"件需求");
		tv_choosepeople_username.setText(name);
		choose_people_text.setText(candidateWords);
		//加载图片
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("jiankr");
		// The memory cache gets a third of the Utils.getMemoryClass value, counted in megabytes; a
		// value of 48, for example, gives 1024 * 1024 * 48 / 3 = 16,777,216 bytes.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;
		mImageWorker = new ImageFetcher(this,SETCODE);
		mImageWorker.setImageCache(new ImageCache(this,cacheParams));
		mImageWorker.loadImage(picture, tv_choosepeople_icon);
		ArrayList<ImageView> imageList = new ArrayList<ImageView>();
		imageList.add(choose_people_pic);
		imageList.add(choose_people_pic2);
		imageList.add(choose_people_pic3);
		imageList.add(choose_people_pic4);
		// Thumbnail i gets small picture i, so the small map's keys must start at 0 and stay
		// within the four views in imageList.
		for(int i = 0 ; i < candidateAppendedPicture.size(); i++ ){
			mImageWorker.loadImage(candidateAppendedPicture.get(i), imageList.get(i));
		}
		
		
		// Which thumbnails are shown and clickable depends on the count of large pictures. With a
		// count of 2, the first two views become visible and open large pictures 0 and 1, and the
		// last two are hidden.
		if (candidateAppendedPicturebig.size()==1) {
			choose_people_pic.setVisibility(View.VISIBLE);
			choose_people_pic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//带图片到图片放大页面
					Intent intent=new Intent(Choose_people.this,PictureActivity.class);
					intent.putExtra("mainPicture",candidateAppendedPicturebig.get(0));
					startActivity(intent);
				}
			});
			choose_people_pic2.setVisibility(View.GONE);
			choose_people_pic3.setVisibility(View.GONE);
			choose_people_pic4.setVisibility(View.GONE);
			}else if (candidateAppendedPicturebig.size()==2) {
			choose_people_pic.setVisibility(View.VISIBLE);
			choose_people_pic2.setVisibility(View.VISIBLE);
			choose_people_pic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//带图片到图片放大页面
					Intent intent=new Intent(Choose_people.this,PictureActivity.class);
					intent.putExtra("mainPicture",candidateAppendedPicturebig.get(0));
					startActivity(intent);
				}
			});
			choose_people_pic2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//带图片到图片放大页面
					Intent intent=new Intent(Choose_people.this,PictureActivity.class);
					intent.putExtra("mainPicture",candidateAppendedPicturebig.get(1));
					startActivity(intent);
				}
			});
			choose_people_pic3.setVisibility(View.GONE);
			choose_people_pic4.setVisibility(View.GONE);
			}else if (candidateAppendedPicturebig.size()==3) {
			choose_people_pic.setVisibility(View.VISIBLE);
			choose_people_pic2.setVisibility(View.VISIBLE);
			choose_people_pic3.setVisibility(View.VISIBLE);
			choose_people_pic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//带图片到图片放大页面
					Intent intent=new Intent(Choose_people.this,PictureActivity.class);
					intent.putExtra("mainPicture",candidateAppendedPicturebig.get(0));
					startActivity(intent);
				}
			});
			choose_people_pic2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//带图片到图片放大页面
					Intent intent=new Intent(Choose_people.this,PictureActivity.class);
					intent.putExtra("mainPicture",candidateAppendedPicturebig.get(1));
					startActivity(intent);
				}
			});
			
			choose_people_pic3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//带图片到图片放大页面
					Intent intent=new Intent(Choose_people.this,PictureActivity.class);
					intent.putExtra("mainPicture",candidateAppendedPicturebig.get(2));
					startActivity(intent);
				}
			});
			choose_people_pic4.setVisibility(View.GONE);
			}else if(candidateAppendedPicturebig.size()==4){
				choose_people_pic.setVisibility(View.VISIBLE);
				choose_people_pic2.setVisibility(View.VISIBLE);
				choose_people_pic3.setVisibility(View.VISIBLE);
				choose_people_pic4.setVisibility(View.VISIBLE);
				choose_people_pic.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//带图片到图片放大页面
						Intent intent=new Intent(Choose_people.this,PictureActivity.class);
						intent.putExtra("mainPicture",candidateAppendedPicturebig.get(0));
						startActivity(intent);
					}
				});
				choose_people_pic2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//带图片到图片放大页面
						Intent intent=new Intent(Choose_people.this,PictureActivity.class);
						intent.putExtra("mainPicture",candidateAppendedPicturebig.get(1));
						startActivity(intent);
					}
				});
				
				choose_people_pic3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//带图片到图片放大页面
						Intent intent=new Intent(Choose_people.this,PictureActivity.class);
						intent.putExtra("mainPicture",candidateAppendedPicturebig.get(2));
						startActivity(intent);
					}
				});
				choose_people_pic4.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//带图片到图片放大页面
						Intent intent=new Intent(Choose_people.this,PictureActivity.class);
						intent.putExtra("mainPicture",candidateAppendedPicturebig.get(3));
						startActivity(intent);
					}
				});
			}else{
				// Reached for a count of 0 or more than four; all thumbnails are hidden and no
				// click listeners are set.
				choose_people_pic.setVisibility(View.GONE);
				choose_people_pic2.setVisibility(View.GONE);
				choose_people_pic3.setVisibility(View.GONE);
				choose_people_pic4.setVisibility(View.GONE);
			}
		
		//标题栏
		
		choose_send=(TextView) findViewById(R.id.tv_next);
		// The title bar's "next" action is hidden because selection goes through
		// choose_people_btn.
		choose_send.setVisibility(View.GONE);
		choose_title=(TextView) findViewById(R.id.tv_title);
		choose_title.setText("申请人");
		choose_back=(TextView) findViewById(R.id.tv_cancle);
		choose_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//选择申请人确定选择按钮
		choose_people_btn=(Button) findViewById(R.id.choose_people_btn);
		choose_people_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline at tap time: the main content container is hidden and a "load failed"
				// panel is shown; tapping that panel checks the network again and resends.
				if (!HttpUtil.isNetworkAvailable(getApplicationContext())) {
					prompt_chooselayout.setVisibility(View.GONE);
					prompt_text.setText("加载失败");
					prompt_linearlayout.setVisibility(View.VISIBLE);
					prompt_linearlayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!HttpUtil.isNetworkAvailable(getApplicationContext())) {
								Toast.makeText(getApplicationContext(), "当前网络不可用", 5).show();
							}else {
								Map<String,String> choosepeoplemMap = new HashMap<String, String>();
								choosepeoplemMap.put("userId",BaseActivity.user.getId());
								choosepeoplemMap.put("userToken",BaseActivity.user.getUserToken());
								choosepeoplemMap.put("requirementId",requirementId);
								choosepeoplemMap.put("candidateId",id);
								getData("/userRequirement/selectCandidate.json", choosepeoplemMap, 1);
								// After the retry request is sent, the content comes back and the
								// panel is hidden again.
								prompt_chooselayout.setVisibility(View.VISIBLE);
								prompt_linearlayout.setVisibility(View.GONE);
							}
						}
					});
				}else {
					Map<String,String> choosepeoplemMap = new HashMap<String, String>();
					choosepeoplemMap.put("userId",BaseActivity.user.getId());
					choosepeoplemMap.put("userToken",BaseActivity.user.getUserToken());
					choosepeoplemMap.put("requirementId",requirementId);
					choosepeoplemMap.put("candidateId",id);
					// The candidate chosen is the "id" extra read in onCreate, posted together
					// with the requirement it applies to.
					getData("/userRequirement/selectCandidate.json", choosepeoplemMap, 1);
				}
			}
		});
		
		//接收选择申请人数据
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Case 1 carries the server's reply body from getData; case 2 carries no object
				// and only reports that the request threw.
				switch(msg.what){
				//获取数据成功后的Message.what
				case 1:
					try {
						JSONObject jsonObject=new JSONObject(msg.obj.toString());
						choosepeople=new Choosepeople();
						choosepeople.setResult(jsonObject.optString("result"));
						// Only an exact "success" counts; a missing field gives "" from optString
						// and takes the failure toast.
						if(choosepeople.getResult().equals("success")){
							Toast.makeText(Choose_people.this, "恭喜你，申请任务成功！", Toast.LENGTH_LONG).show();
							// This Intent is never started; it only carries the id, position and
							// isSuccess extras back to whichever activity launched this one for a
							// result.
							Intent intent = new Intent(Choose_people.this,Task_closedActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("cjr_position", position);
							intent.putExtra("isSuccess", true);
							// setResult must come before finish() so the caller's onActivityResult
							// receives RESULT_OK and these extras.
							setResult(RESULT_OK, intent);
							finish();
						}else {
							Toast.makeText(Choose_people.this, "申请失败！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON is reported with the same toast as a
						// refused selection.
						Toast.makeText(Choose_people.this, "申请失败！", Toast.LENGTH_LONG).show();
					}
					break;
				// what == 2 shows a timeout toast instead of parsing a reply: getData sends it when the
				// request fails.
				case 2:
					Toast.makeText(Choose_people.this, "网络连接超时", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		
		
	}
	/**
	 * 从服务器获取数据的方法
	 * @param choosepeopreurl 接口地址
	 * @param choosepeoplemMap 向服务器发送的参数
	 * @param what 标志，也是更新UI的回应代码
	 */
    private void getData(final String choosepeopreurl,final Map<String, String> choosepeoplemMap,final int what){
		// 访问服务器，获取json数据
		new Thread() {
			@Override
			public void run() {
				String json_data;
				try {
					// The full URL is the app_host string resource followed by the relative path,
					// such as "/userRequirement/selectCandidate.json".
					json_data = HttpUtil.postRequest(getResources()
							.getString(R.string.app_host)
							+ choosepeopreurl, choosepeoplemMap);
					Message msg = new Message();
					// The caller's what (always 1 here) travels with the body so the handler's
					// case 1 parses it.
					msg.what = what;
					msg.obj = json_data;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the request, including a failed connection, is reported
					// only as what == 2, with no body attached.
					handler.sendEmptyMessage(2);
				}
				super.run();
			}
		}.start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids Menu.FIRST and Menu.FIRST + 1 are the values matched in onOptionsItemSelected
		// below.
		menu.add(Menu.NONE, Menu.FIRST + 0, 1, "反馈").setIcon(R.drawable.menu_feedback);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "关于").setIcon(R.drawable.menu_about);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Feedback and About each open their own activity on top of this page, which stays open
		// underneath.
		case Menu.FIRST + 0:
			Intent intent=new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case Menu.FIRST + 1:
			Intent intent2=new Intent(this, AboutUsActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
