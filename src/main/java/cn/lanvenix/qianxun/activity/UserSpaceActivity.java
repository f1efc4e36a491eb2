/*
 * Shows another user's profile page. processLogic requests the profile for the "otherUserId"
 * intent extra. Its callback fills in the avatar, name, gender, address, two rows of credit badges
 * and the service list, then loads the user's published requirements. Three tabs (published,
 * completed, service) go through onClickEvent and switchItem, so a tab's data is fetched again
 * only when the selected tab really changes. currentPage and userSpace are shared state: userSpace
 * stays null until the profile arrives, and sendMessage and showService do nothing before then.
 */
package cn.lanvenix.qianxun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.TaskAdapter;
import cn.lanvenix.qianxun.adapter.UserSpace_ServiceAdapter;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.SkillsModel;
import cn.lanvenix.qianxun.domain.Task;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.domain.UserSpace;
import cn.lanvenix.qianxun.parser.AcceptRequirementParser;
import cn.lanvenix.qianxun.parser.UserSpaceParser;
import cn.lanvenix.qianxun.util.CommonUtil;
import cn.lanvenix.qianxun.util.LoadImageAsyncTask;
import cn.lanvenix.qianxun.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人空间界面
 */
public class UserSpaceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**个人空间的类*/
	private UserSpace userSpace;
	/**背景图*/
	private ImageView iv_default;
	/**头像信息*/
	private ImageView iv_space_icon;
	/**
	 * 用户姓名
	 */
	private TextView tv_username;
	/**
	 * 用户性别
	 */
	private ImageView iv_gender;
	/**
	 * 地址信息
	 */
	private TextView tv_position;
	/**
	 * 发布，完成和服务
	 */
	private TextView tv_published, tv_finished, tv_service;
	/**
	 * Container for the service tab; switchItem shows it and hides lv_task for that tab, and does
	 * the reverse for the two task tabs.
	 */
	private LinearLayout ll_service;
	
	/**
	 * 任务显示列表
	 */
	private ListView lv_task;
	
	/** 当前页*/
	private int currentPage = PUBLISHED;
	
	/**
	 * Tab identifiers that switchItem compares with currentPage. Because currentPage starts as
	 * PUBLISHED, the first tap on the published tab does nothing; the profile callback has already
	 * loaded that list.
	 */
	public static final int PUBLISHED = 301;
	public static final int COMPLETED = 302;
	public static final int SERVICE = 303;
	/** 需求信用背景 */
	private LinearLayout ll_require_criedt, ll_service_criedt;
	
	/**
	 * Each badge image built in getLevel copies this view's layout params, so badges take its
	 * size.
	 */
	private ImageView iv_require;
	/**
	 * 没有数据
	 */
	private RelativeLayout rl_nodata;
	/**
	 * Its text is set to a message for the current tab whenever that tab has no data.
	 */
	private TextView tv_nodata_indicate;
	protected static final String TAG = "UserSpaceActivity";
	/**
	 * 显示服务
	 */
	private ListView service_show;
	/**
	 * Read from the intent in processLogic and sent as targetUserId in every request here; it
	 * stays null if the extra is absent.
	 */
	private String otherUserId;
	
	@Override
	protected void onClickEvent(View v) {
		// Tab cases reload data only when switchItem returns true, so tapping the tab that is
		// already selected sends no request.
		switch (v.getId())
		{
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.tv_next:
			sendMessage();
			break;
		case R.id.tv_published:
			if(switchItem(false,PUBLISHED))
			{
				//填出发布的数据
				fillPublishedData();
			}
			break;
		case R.id.tv_finished:
			if(switchItem(false, COMPLETED))
			{
				//填出完成的数据
				fillfinishedData();
			}
			break;
		case R.id.tv_service:
			if(switchItem(true, SERVICE))
			{
				//显示服务界面
				showService();
			}
			break;
		}
	}
	/**
	 * 填充需求信用或者服务信用图片
	 * 大级别：1：铜级（1-5）；2：银级（1-5）；3：金级（1-5）；4：钻级（1-5）。
	 * @param integer 积分
	 * @param type 1：需求信用；2：服务信用
	 * @return 包含级别图片的布局
	 */
	private View getLevel(int integer,int type) {
		// The score is matched against increasing upper bounds: big is the tier (1 to 4) and
		// smalll is how many images to show (1 to 5). For example, 300 falls in (250, 500], giving
		// big 2 and smalll 1, so one silver image. A negative score matches no branch, leaves big
		// at 0 and returns an empty layout.
		int big = 0;
		int smalll = 0;
		if(integer<=10&&integer>=0)
		{
			big = 1;
			smalll = 1;
		}else if(integer<=40&&integer>10)
		{
			big = 1;
			smalll = 2;
		}else if(integer<=90&&integer>40)
		{
			big = 1;
			smalll = 3;
		}else if(integer<=150&&integer>90)
		{
			big = 1;
			smalll = 4;
		}else if(integer<=250&&integer>150)
		{
			big = 1;
			smalll = 5;
		}else if(integer<=500&&integer>250)
		{
			big = 2;
			smalll = 1;
		}else if(integer<=1000&&integer>500)
		{
			big = 2;
			smalll = 2;
		}else if(integer<=2000&&integer>1000)
		{
			big = 2;
			smalll = 3;
		}else if(integer<=5000&&integer>2000)
		{
			big = 2;
			smalll = 4;
		}else if(integer<=10000&&integer>5000)
		{
			big = 2;
			smalll = 5;
		}else if(integer<=20000&&integer>10000)
		{
			big = 3;
			smalll = 1;
		}else if(integer<=50000&&integer>20000)
		{
			big = 3;
			smalll = 2;
		}else if(integer<=100000&&integer>50000)
		{
			big = 3;
			smalll = 3;
		}else if(integer<=200000&&integer>100000)
		{
			big = 3;
			smalll = 4;
		}else if(integer<=500000&&integer>200000)
		{
			big = 3;
			smalll = 5;
		}else if(integer<=1000000&&integer>500000)
		{
			big = 4;
			smalll = 1;
		}else if(integer<=2000000&&integer>1000000)
		{
			big = 4;
			smalll = 2;
		}else if(integer<=5000000&&integer>2000000)
		{
			big = 4;
			smalll = 3;
		}else if(integer<=10000000&&integer>5000000)
		{
			big = 4;
			smalll = 4;
		}else if(integer>10000000)
		{
			big = 4;
			smalll = 5;
		}
		// Row container 20dp high, as wide as its images, with the images centred vertically.
		LinearLayout ll = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(this, 20));
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ImageView iv = null;
		//铜级
		switch (big) {
		case 1:
			// Adds smalll images. Type 1 uses the b_ drawable for the tier and type 2 uses the c_
			// one; any other type leaves the images without a background.
			for (int i = 0; i < smalll; i++) {
				iv = new ImageView(this);
				iv.setLayoutParams(iv_require.getLayoutParams());
				if(1==type)
				{
					iv.setBackgroundResource(R.drawable.b_1);
				}else if(2==type)
				{
					iv.setBackgroundResource(R.drawable.c_1);
				}
				iv.setVisibility(View.VISIBLE);
				ll.addView(iv);
			}
			break;
		//银级
		case 2:
			for (int i = 0; i < smalll; i++) {
				iv = new ImageView(this);
				iv.setLayoutParams(iv_require.getLayoutParams());
				if(1==type)
				{
					iv.setBackgroundResource(R.drawable.b_2);
				}else if(2==type)
				{
					iv.setBackgroundResource(R.drawable.c_2);
				}
				iv.setVisibility(View.VISIBLE);
				ll.addView(iv);
			}
			break;
		//金级
		case 3:
			for (int i = 0; i < smalll; i++) {
				iv = new ImageView(this);
				iv.setLayoutParams(iv_require.getLayoutParams());
				if(1==type)
				{
					iv.setBackgroundResource(R.drawable.b_3);
				}else if(2==type)
				{
					iv.setBackgroundResource(R.drawable.c_3);
				}
				iv.setVisibility(View.VISIBLE);
				ll.addView(iv);
			}
			break;
		//钻级
		case 4:
			for (int i = 0; i < smalll; i++) {
				iv = new ImageView(this);
				iv.setLayoutParams(iv_require.getLayoutParams());
				if(1==type)
				{
					iv.setBackgroundResource(R.drawable.b_4);
				}else if(2==type)
				{
					iv.setBackgroundResource(R.drawable.c_4);
				}
				iv.setVisibility(View.VISIBLE);
				ll.addView(iv);
			}
			break;
		}
		return ll;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 发送私信
	 */
	private void sendMessage() {
		// 资料还没到（或没读到）时什么也不做
		if (userSpace == null) {
			// Without a profile there is no id or name to hand to the message screen.
			return;
		}
		// 传递用户信息
		Intent intent = new Intent(this, MessageDetailActivity.class);
		User otherUser;
		// The avatar is chosen in this order: small, then full, then mid. Only null is checked, so
		// an empty small picture string is still used.
		if(userSpace.getMainPictureSmall()!=null)
		{
			otherUser = new User(userSpace.getMainPictureSmall(), userSpace.getName(), userSpace.getId());
		}else if(userSpace.getMainPicture()!=null)
		{
			otherUser = new User(userSpace.getMainPicture(), userSpace.getName(), userSpace.getId());
		}else {
			otherUser = new User(userSpace.getMainPictureMid(), userSpace.getName(), userSpace.getId());
		}
		// The other user goes to MessageDetailActivity as the "user" extra.
		intent.putExtra("user", otherUser);
		startActivity(intent);
	}
	/**
	 * 切换界面
	 * @param isService 显示服务
	 * @param flag 要显示那一个 
	 */
	private boolean switchItem(boolean isService, int flag) {
		// Returns false, and changes nothing, when flag is already the current tab.
		boolean result = false;
		if(currentPage!=flag)
		{
			// Hides any "no data" message left by the previous tab before the new tab's content
			// loads.
			rl_nodata.setVisibility(View.GONE);
			switchColor(flag);
			if(isService)
			{
				//显示服务界面
				ll_service.setVisibility(View.VISIBLE);
				lv_task.setVisibility(View.GONE);
			}else 
			{
				//显示任务界面
				ll_service.setVisibility(View.GONE);
				lv_task.setVisibility(View.VISIBLE);
			}
			result = true;
		}
		return result;
	}
	/**
	 * 切换颜色
	 * @param flag
	 */
	private void switchColor(int flag) {
		//先都修改为一样的颜色
		tv_published.setTextColor(getResources().getColor(R.color.spaceItemNormalColor));
		tv_finished.setTextColor(getResources().getColor(R.color.spaceItemNormalColor));
		tv_service.setTextColor(getResources().getColor(R.color.spaceItemNormalColor));
		switch (flag) {
		case PUBLISHED:
			//发布的选中颜色
			tv_published.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
			currentPage = PUBLISHED;
			break;
		case COMPLETED:
			currentPage = COMPLETED;
			//完成的选中颜色
			tv_finished.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
			break;

		case SERVICE:
			//服务的选中颜色
			tv_service.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
			currentPage = SERVICE;
			break;

		}
	}
	/**
	 * 显示服务
	 */
	private void showService() {
		// Does nothing while userSpace is null. It is called first from the profile callback, so
		// the service list is ready before the service tab is opened.
		ArrayList<SkillsModel> list = new ArrayList<SkillsModel>();
		if(userSpace!=null)
		{
			String skillss = userSpace.getSkillss();
			if(skillss!=null&&!skillss.equals(""))
			{
				//解析服务
				//id,name,description
				try {
					// skillss is expected to be a JSON array of objects with id, name and
					// description, and id must parse as an int. If parsing fails partway, the
					// models already added are kept.
					JSONArray ja = new JSONArray(skillss);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject ob = ja.optJSONObject(i);
						String id = ob.optString("id");
						String name = ob.optString("name");
						String description = ob.optString("description");
						SkillsModel model = new SkillsModel(Integer.parseInt(id), name, description);
						list.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Showing rl_nodata here also affects the published tab on first load;
				// fillPublishedData hides it again.
				if(list.size()==0)
				{
					ll_service.setVisibility(View.GONE);
					rl_nodata.setVisibility(View.VISIBLE);
					tv_nodata_indicate.setText("暂无服务信息");
				}else {
					UserSpace_ServiceAdapter adapter = new UserSpace_ServiceAdapter(this, list);
					service_show.setAdapter(adapter);
				}
			}else {
				ll_service.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
				tv_nodata_indicate.setText("暂无服务信息");
			}
		}
		
	}
	@Override
	protected void findViewById() {
		iv_default = (ImageView) findViewById(R.id.iv_default);
		iv_space_icon = (ImageView) findViewById(R.id.iv_space_icon);
		tv_username = (TextView) findViewById(R.id.tv_username);
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
		tv_position = (TextView) findViewById(R.id.tv_position);
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		tv_published = (TextView) findViewById(R.id.tv_published);
		tv_finished = (TextView) findViewById(R.id.tv_finished);
		tv_service = (TextView) findViewById(R.id.tv_service);
		lv_task = (ListView) findViewById(R.id.lv_task);
		ll_require_criedt = (LinearLayout) findViewById(R.id.ll_require_criedt);
		ll_service_criedt = (LinearLayout) findViewById(R.id.ll_service_criedt);
		iv_require = (ImageView) findViewById(R.id.iv_require);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
		tv_nodata_indicate = (TextView) findViewById(R.id.tv_nodata_indicate);
		service_show = (ListView) findViewById(R.id.service_show);
	}

	@Override
	protected void loadViewLayout() {
		// The layout must be set before findViewById looks up the views.
		setContentView(R.layout.user_space_show);
	}
	private DataCallback<UserSpace> callback;
	
	@Override
	protected void processLogic() {
		
		callback = new DataCallback<UserSpace>() {

			@Override
			public void processData(UserSpace result, boolean isLoaded) {
				// The default background image is hidden as soon as profile data arrives.
				iv_default.setVisibility(View.GONE);
				userSpace = result;
				// userSpace must be assigned before showService, which reads it.
				showService();
				//进行数据装配
				//头像图片
				String mainPictureMid = result.getMainPictureMid();
				
				// 填充头像信息
				LoadImageAsyncTask iconTask = new LoadImageAsyncTask(new LoadImageAsyncTask.LoadImageCallback() {

					@Override
					public void beforeImageLoad() {

					}

					@Override
					public void afterImageLoad(Bitmap bitmap) {
						if (bitmap != null) {
							iv_space_icon.setImageBitmap(bitmap);
						} else {
							debugToast("头像下载失败");
						}
					}

				});
				// The mid avatar is preferred, then the small one. If both are empty, no load runs
				// and the icon keeps its layout image.
				if (!TextUtils.isEmpty(mainPictureMid)) {
					iconTask.execute(result.getMainPictureMid());
				} else {
					if (!TextUtils.isEmpty(result.getMainPictureSmall())) {
						iconTask.execute(result.getMainPictureSmall());
					}
				}
				
				//姓名
				tv_username.setText(result.getName());
				// Replaces the blank title set in initTopShow with the user's name.
				tv_title.setText(result.getName());
				//性别
				String sex = result.getSex();
				// "0" shows the boy icon; any other value, including null, shows the girl icon.
				if ("0".equals(sex)) {
					iv_gender.setImageResource(R.drawable.boy);
				} else {
					iv_gender.setImageResource(R.drawable.girl);
				}
				//需求积分
				String sponsorScore = result.getSponsorScore();
				if(!TextUtils.isEmpty(sponsorScore))
				{
					// The score string is parsed to an int and turned into a badge row by getLevel
					// with type 1.
					int integer = Integer.valueOf(sponsorScore).intValue();
					//添加图片
					ll_require_criedt.addView(getLevel(integer, 1));
				}
				//服务积分
				String completeScore = result.getCompleteScore();
				if(!TextUtils.isEmpty(completeScore))
				{
					int integer = Integer.valueOf(completeScore).intValue();
					//添加图片
					ll_service_criedt.addView(getLevel(integer, 2));
				}
				//工作地点
				tv_position.setText(result.getAddress());
				//发布信息
				fillPublishedData();
			}
		};
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// Without an intent, only a debug toast is shown and no profile request is sent.
		if(getIntent()==null)
		{
			debugToast("值传递错误");
		}else {
			otherUserId = getIntent().getStringExtra("otherUserId");
			dataMap.put("userId", user.getId());
			dataMap.put("userToken", user.getUserToken());
			dataMap.put("targetUserId", otherUserId);
			// The comma-separated list of profile fields to return, including the skills, scores
			// and picture fields read in processData.
			dataMap.put("names", "address,allowPush,allowPushNewRequirement,birthday,company,completeScore,createTime,credit,email,hasCompleteProfile,id,lastLoginTime,latestLatitude,mainPictureMid,mainPictureSmall,name,occupation,sex,skills,sponsorScore,status,type");
			RequestVo vo = new RequestVo();
			vo.context = this;
			vo.requestDataMap = dataMap;
			vo.jsonParser = new UserSpaceParser();
			// requestUrl holds a string resource id, not the URL text.
			vo.requestUrl = R.string.userInfoParts;
			getDataFromServer(vo, callback);
		}
	}
	/**
	 * 填充完成的任务数据
	 */
	private void fillfinishedData() {
		// Clears the old list so the previous tab's tasks are not shown while this request runs.
		lv_task.setAdapter(null);
		// 先获取所有的条目信息
		RequestVo reqvo = new RequestVo();
		reqvo.context = this;
		HashMap<String, String> reqdata = new HashMap<String, String>();
		reqdata.put("userId", user.getId());
		reqdata.put("userToken", user.getUserToken());
		reqdata.put("startIndex", "0");
		// A single request from index 0 with a page size of 1000. status "2" narrows the results
		// to the tab's completed tasks.
		reqdata.put("pageSize", "1000");
		reqdata.put("status", "2");
		reqdata.put("targetUserId", otherUserId);
		reqvo.requestDataMap = reqdata;
		reqvo.jsonParser = new AcceptRequirementParser();
		reqvo.requestUrl = R.string.acceptedRequirements;
		getDataFromServer(reqvo,
				new DataCallback<ArrayList<Task>>() {

					@Override
					public void processData(ArrayList<Task> result,
							boolean isLoaded) {
						// A non-empty list gets a TaskAdapter with setFlag(false); otherwise the
						// "no completed tasks" message is shown.
						if (result != null & result.size() > 0) {
							LogUtil.i(TAG, result.toString());
							TaskAdapter adapter = new TaskAdapter(result, UserSpaceActivity.this);
							adapter.setFlag(false);
							lv_task.setAdapter(adapter);
						} else {
							rl_nodata.setVisibility(View.VISIBLE);
							tv_nodata_indicate.setText("暂无完成任务");
						}

					}
				});
	
		
	}
	/**
	 * 填充发布的需求数据
	 */
	private void fillPublishedData() {
		// Needed because showService may already have shown the no-data view during the profile
		// callback.
		rl_nodata.setVisibility(View.GONE);
		lv_task.setAdapter(null);
		// 先获取所有的条目信息
		RequestVo reqvo = new RequestVo();
		reqvo.context = this;
		HashMap<String, String> reqdata = new HashMap<String, String>();
		
		reqdata.put("userId", user.getId());
		reqdata.put("userToken", user.getUserToken());
		reqdata.put("startIndex", "0");
		// A single request from index 0 with a page size of 100, so at most that many published
		// requirements are listed.
		reqdata.put("pageSize", "100");
		reqdata.put("targetUserId", otherUserId);
		reqvo.requestDataMap = reqdata;
		reqvo.jsonParser = new AcceptRequirementParser();
		reqvo.requestUrl = R.string.userIssuedRequiremen;
		getDataFromServer(reqvo,
				new DataCallback<ArrayList<Task>>() {

					@Override
					public void processData(ArrayList<Task> result,
							boolean isLoaded) {
						LogUtil.i(TAG, result.toString());
						// A non-empty list is shown with a default TaskAdapter; otherwise the "no
						// published requirements" message appears.
						if (result != null & result.size() > 0) {
							TaskAdapter adapter = new TaskAdapter(result, UserSpaceActivity.this);
							lv_task.setAdapter(adapter);
						} else {
							rl_nodata.setVisibility(View.VISIBLE);
							tv_nodata_indicate.setText("暂无发布需求");
						}

					}
				});
	
		
	}
	@Override
	protected void setListener() {
		// Tab clicks go to this activity and list item taps go to onItemClick.
		tv_published.setOnClickListener(this);
		tv_finished.setOnClickListener(this);
		lv_task.setOnItemClickListener(this);
		tv_service.setOnClickListener(this);
	}

	@Override
	protected void initTopShow() {
		// The title stays blank until the profile callback sets the user's name. The button
		// background is set before the superclass sets up the top bar.
		tv_title.setText("");
		tv_sure.setBackgroundResource(R.drawable.user_space_sendmessage);
		super.initTopShow();
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each adapter item is cast to a String and used as the requirement id. It goes to
		// SqxqActivity with flag 1.
		String requirementId = (String) lv_task.getAdapter().getItem(position);
		Intent it = new Intent(this,SqxqActivity.class);
		it.putExtra("flag", 1);
		it.putExtra("requirementId", requirementId);
		startActivity(it);
	}

}
