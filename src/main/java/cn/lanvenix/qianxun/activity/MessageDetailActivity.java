/*
 * Shows the chat with one other user and sends text and voice messages to them. setListener works
 * out the other user's id (fromUserid) from the launching intent and creates the MessageDao, which
 * stores that user locally if needed. It also loads the stored messages into a
 * MessageDetailAdapter. processLogic sets up the recorder, the shared text-send callback and a
 * broadcast receiver that reloads the list. Holding tv_press_speak records audio: a dialog shows
 * volume images posted by ObtainDecibelThread through volumeHandler, while a Timer posts a
 * countdown through mHandler. finishRecord uploads the file and stores the result. The proximity
 * sensor switches the audio mode while the activity is resumed.
 */
package cn.lanvenix.qianxun.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.MessageDetailAdapter;
import cn.lanvenix.qianxun.db.MessageDao;
import cn.lanvenix.qianxun.domain.AudioRequestVo;
import cn.lanvenix.qianxun.domain.EasyInfo;
import cn.lanvenix.qianxun.domain.LoginedRequestVo;
import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.Sqxq;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.logical.MyMediaRecoder;
import cn.lanvenix.qianxun.logical.MyMediaRecordImpl;
import cn.lanvenix.qianxun.parser.SucessParser;
import cn.lanvenix.qianxun.util.CommonUtil;
import cn.lanvenix.qianxun.util.FileNameUtils;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 某一个消息的详情列表
 */
public class MessageDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,MessageDetailAdapter.SoundItemClickListener,MessageDetailAdapter.ReSendListener,View.OnLongClickListener{
	protected static final String TAG = "MessageDetailActivity";
	private LinearLayout ll_word,ll_sound,ll_send;
	private ImageView iv_switch_to_sound,iv_switch_to_word;
	private EditText et_content;
	private TextView tv_press_speak;
	private ListView lv_message_detail;
	private Button bt_send;
	private List<Message> messages;
	private MessageDao dao;
	private MessageDetailAdapter mAdapter;
	private String fromUserid;
	private DataCallback<EasyInfo> callBack;
	private LoginedRequestVo loginedRequestVo;
	private ImageView iv_sound_anima;
	private AnimationDrawable animationDrawable;
	private MediaPlayer mediaPlayer;
	private Dialog recordIndicator;
	/**
	 * Static so the static volumeHandler can reach them; both are reassigned from each new
	 * recording dialog in initDialogAndStartRecord.
	 */
	private static ImageView iv_send_message_indicator;
	private static TextView tv_send_message_indicator;
	/**
	 * mHandler code for countdown ticks; msg.obj carries the seconds left as an Integer.
	 */
	protected static final int WARRING = 101;
	/**
	 * The text message whose send result callBack will apply; onClickEvent sets it again just
	 * before callBack runs, so the result lands on the right message.
	 */
	private Message wordMessage;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Decremented by the timer task after each tick is posted; reset to 10 each time a recording
	 * dialog is shown.
	 */
	private int secondsLeft = 10;
	private static final int REFRESHDATA=11;
	private BroadcastReceiver receiver;
	private MyMediaRecoder myMediaRecoder;
	/**
	 * Volume images indexed by the level 0..7 that ObtainDecibelThread posts; volumeHandler's
	 * default case uses msg.what directly as the index.
	 */
	private static int[] bgs =  new int[]{R.drawable.mic_01,R.drawable.mic_02,R.drawable.mic_03,R.drawable.mic_04,R.drawable.mic_05,R.drawable.mic_06,R.drawable.mic_07,R.drawable.mic_08};
	private SensorManager mSensorManager;
	private SensorEventListener mSensorEventListener;
	private Sensor mSensor;
	/**
	 * Created on the main thread, so posts from the Timer thread and the 100 ms refresh timer are
	 * handled where views may be touched.
	 */
	private Handler mHandler = new Handler(){
		// Kept so each new countdown toast cancels the previous one instead of queuing behind it.
		private Toast toast;

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESHDATA:
				refreshData();
				break;
			//一分钟检测事件
			case WARRING:
				int timeLeft = (Integer)msg.obj;
				// Zero arrives at the 60 s mark: the recording is finished and sent as if the
				// finger were lifted, and the timer is cancelled so no negative values follow.
				if (timeLeft == 0) {
					finishRecord();
					timer.cancel();
				}else {
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(getApplicationContext(), "离录音结束还有" + timeLeft +"秒", Toast.LENGTH_SHORT);
					toast.setDuration(500);
					toast.show();
				}
				break;
			}
		}
	};
	/**
	 * Codes 10 and 20 switch the hint between "slide up to cancel" and "release to cancel" (20
	 * also shows the cancel image); every other code selects a volume image from bgs.
	 */
	private static Handler volumeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				// Falls back to the current dialog's content when the field holds no view yet.
				if (tv_send_message_indicator == null) {
					tv_send_message_indicator = (TextView) mRecordIndicatorContent.findViewById(R.id.tv_send_message_indicator);
				}
				tv_send_message_indicator.setText("手指上滑,取消发送");
				break;
			case 20:
				iv_send_message_indicator.setBackgroundResource(R.drawable.cancel);
				if (tv_send_message_indicator == null) {
					tv_send_message_indicator = (TextView) mRecordIndicatorContent.findViewById(R.id.tv_send_message_indicator);
				}
				tv_send_message_indicator.setText("手指松开,取消发送");
				break;
			default:
				System.out.println(msg.what);	
				iv_send_message_indicator.setBackgroundResource(bgs[msg.what]);
				break;
			}
		}
	};
	/**
	 * Content view of the current recording dialog, inflated again for every recording.
	 */
	private static View mRecordIndicatorContent;
	/**
	 * Time the recording started; finishRecord subtracts it to get the recording length.
	 */
	private long mStartRecord=0l;
	/**
	 * List position of the last started playback; tapping the same item while it plays stops it
	 * instead of restarting it.
	 */
	private int lastPosition=-1;
	/**
	 * 1 when the last played message was the user's own, otherwise the other side's; it chooses
	 * which idle icon to restore.
	 */
	int lastOriention = -1; 
	@Override
	protected void onClickEvent(View view) {
		// The input is read before branching; only the send button clears it.
		String content = et_content.getText().toString().trim();
		if (view.equals(bt_send)) {//发送文字消息
			et_content.setText("");
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			wordMessage = new Message(user.getId(), user.getId(), fromUserid,
					String.valueOf(System.currentTimeMillis()), content, "1", "0", "2");
			// Added to the adapter before the request so it appears at once; callBack later sets
			// its final state and writes it to the database.
			mAdapter.messages.add(wordMessage);
			mAdapter.notifyDataSetChanged();
			// Scrolls the list to the newest message.
			lv_message_detail.setSelection(mAdapter.messages.size());
			RequestVo reqVo = new RequestVo();
			reqVo.context = this;
			reqVo.jsonParser = new SucessParser();
			reqVo.requestUrl = R.string.sendMessage;
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("receiverId", fromUserid);
			reqVo.requestDataMap.put("message", content);
			//增加了用户id
			reqVo.requestDataMap.put("userId", user.getId());
			reqVo.requestDataMap.put("userToken", user.getUserToken());
			// The reply is stored with the message it answers, even if another was sent meanwhile.
			final Message sent = wordMessage;
			getDataFromServerNoProgress(reqVo, new DataCallback<EasyInfo>() {
				@Override
				public void processData(EasyInfo object, boolean isSucess) {
					wordMessage = sent;
					callBack.processData(object, isSucess);
				}
			});
		} else if(view.equals(tv_back)){
			finish();
		}else if (view.equals(et_content)) {//EditText被点击了,延时100ms，通知刷新界面
			LogUtil.i(TAG,"EditText被点击了,需要刷新界面");
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(REFRESHDATA);
				}
			}, 100);
		}else if (view.equals(iv_switch_to_sound)) {
			//切换到录音模式,隐藏键盘
			ll_word.setVisibility(View.GONE);
			ll_sound.setVisibility(View.VISIBLE);
			// Switching to voice mode hides the soft keyboard if a view has focus.
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager.isActive()) {
				if (getCurrentFocus() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}else if (view.equals(iv_switch_to_word)) {//录音模式切换到键盘模式
			ll_word.setVisibility(View.VISIBLE);
			ll_sound.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; the key still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void findViewById() {
		ll_word = (LinearLayout) findViewById(R.id.ll_word);
		iv_switch_to_sound = (ImageView) findViewById(R.id.iv_switch_to_sound);
		et_content = (EditText) findViewById(R.id.et_content);
		
		//sound 模式
		ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
		iv_switch_to_word = (ImageView) findViewById(R.id.iv_switch_to_word);
		tv_press_speak = (TextView) findViewById(R.id.tv_press_speak);
		
		//底部
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		lv_message_detail = (ListView) findViewById(R.id.lv_message_detail);
		bt_send = (Button) findViewById(R.id.bt_send);
		
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.message_detail_sound);
	}
	
	@Override
	protected void onResume() {
		// The sensor listener is registered here and unregistered in onPause, so it only runs
		// while the activity is in the foreground.
		initSensor();
		super.onResume();
	}
	
	@Override
	protected void processLogic() {
		//初始化录音器
		myMediaRecoder = new MyMediaRecordImpl();
		myMediaRecoder.init();

		//实现隐藏键盘
		lv_message_detail.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (manager.isActive() && getCurrentFocus() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
				}
				// Returns false so the list still scrolls after the keyboard is hidden.
				return false;
			}
		});
		callBack = new DataCallback<EasyInfo>() {
			@Override
			public void processData(EasyInfo object, boolean isSucess) {
				// Calling equals on the constant means a null reply counts as a failure rather
				// than throwing.
				if (EasyInfo.SUCCESS.equals(object)) {//发送成功
					Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
					// Both branches store the message; they differ only in the state they set, "1"
					// for sent and "0" for failed.
					wordMessage.setIsSucess("1");
					dao.addMessage(wordMessage, 1);
				}else {//发送失败
					Toast.makeText(getApplicationContext(), object!=null?object.toString():"", Toast.LENGTH_LONG).show();
					wordMessage.setIsSucess("0");
					dao.addMessage(wordMessage, 1);
				}
				mAdapter.notifyDataSetChanged();//通知数据适配器刷新
				et_content.setText("");
			}
		};
		// Reloads the conversation from the database when a message-received broadcast arrives;
		// registered in onStart and unregistered in onStop.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.i(TAG,"收到广播");
				refreshData();
			}
		};
	}
	
	
	
	@Override
	protected void onPause() {
		disableSensor();
		super.onPause();
	}
	
	private void disableSensor() {
		if (mSensorManager != null && mSensorEventListener != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
	}
	private void initSensor() {
		// Uses the first proximity sensor found; with none, no listener is registered and
		// disableSensor does nothing.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
		mSensor = null;
		if (sensorList != null & sensorList.size() > 0) {
			mSensor = sensorList.get(0);
		}
		if (mSensor != null) {
			mSensorEventListener = new SensorEventListener() {
				
				@Override
				public void onSensorChanged(SensorEvent event) {
					//靠近
					if (0.0 == event.values[0]) {
						AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						am.setMode(AudioManager.MODE_IN_CALL);
					}else {
						AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						am.setMode(AudioManager.MODE_NORMAL);
					}
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
					
				}
			};
			mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		
	}

	@Override
	protected void onStart() {
		// Registration here is paired with unregistration in onStop, so broadcasts are handled
		// only while the activity is visible.
		regeisteBroadcast();
		super.onStart();
	}
	
	@Override
	protected void initTopShow() {
		tv_sure.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected boolean hasTopNai() {
		return true;
	}
	
	@Override
	protected void onStop() {
		unregeisteBroadcast();
		// Releases the player only while it is playing; a stopped or finished player is left as it
		// is.
		stopPlay();
		super.onStop();
	}
	
	private void stopPlay() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	private void regeisteBroadcast() {
		// Must match the action string of the broadcast sent when a new message for this screen
		// arrives.
		IntentFilter filter = new IntentFilter("cn.lanvenix.message_received_detail");
		registerReceiver(receiver, filter);
	}
	private void unregeisteBroadcast() {
		unregisterReceiver(receiver);
	}
	
	//刷新数据
	private void refreshData() {
		// Builds a new adapter over a fresh database query, so items added to the old adapter list
		// are kept only if they were already stored; the listeners are attached again to the new
		// adapter.
		findMessages();
		mAdapter = new MessageDetailAdapter(MessageDetailActivity.this, messages, fromUserid);
		mAdapter.setSoundItemClickListener(this);
		mAdapter.setReSendListener(this);
		lv_message_detail.setAdapter(null);
		lv_message_detail.setAdapter(mAdapter);
		lv_message_detail.setSelection(messages.size());
	}
	
	private void findMessages() {
		//与对方的所有聊天记录
		messages = dao.findAllMessageByUserId(fromUserid);
	}
	@Override
	protected void setListener() {
		iv_switch_to_sound.setOnClickListener(this);
		iv_switch_to_word.setOnClickListener(this);
		et_content.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		// Press-to-talk state machine: DOWN starts recording, MOVE marks or clears the cancel
		// state, and UP cancels or sends depending on that state.
		tv_press_speak.setOnTouchListener(new View.OnTouchListener() {
			// Y coordinate of the DOWN event, the reference for the upward slide.
			float fristPosition = 0f;
			boolean isQuit = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
		         switch (event.getAction()) {
		         case MotionEvent.ACTION_DOWN:
						try {
							initDialogAndStartRecord();
							fristPosition = event.getY();
							isQuit = false;
							// If startRecord throws, result stays false, so the view receives no
							// more events for this gesture.
							result = true;
							setButtonBackground(event);
						} catch (IOException e) {
							e.printStackTrace();
						}
		            break;

		         case MotionEvent.ACTION_UP:
		        	 setButtonBackground(event);
		        	 if (isQuit) {
		        		// When the dialog has already closed, for example because the countdown
		        		// ended the recording, there is nothing left to cancel.
		        		if (recordIndicator != null && !recordIndicator.isShowing()) {
		        			return result;
		        		}
						cancelRecord();
						if (isDeubg) {
							System.out.println("消息取消发送了!");
						}
		        	}else {
						finishRecord();
						if (isDeubg) {
							System.out.println("消息发送了!");
						}
					}
		        	break;

		         case MotionEvent.ACTION_MOVE:
		        	 // Example: DOWN at y=300 and MOVE to y=270 gives 30 > 20, so cancel mode
		        	 // starts; the decibel thread is paused so its volume images do not cover the
		        	 // cancel image.
		        	 if (fristPosition - event.getY() > 20) {
		        		System.out.println("move"  +  (fristPosition - event.getY()));
		        		if (obtainDecibelThread != null ) {
		        			obtainDecibelThread.hide();
		 				}
		        		isQuit = true;
		        		volumeHandler.sendEmptyMessage(20);
		        	}else if (event.getY() > tv_press_speak.getTop()) {
						if (obtainDecibelThread != null ) {
        					obtainDecibelThread.show();
        				}
						volumeHandler.sendEmptyMessage(10);
						isQuit = false;
					}
		        	 break;
		         default:
		             break;
		         }
		         return result;
			}
		});
		// The database access is tied to the logged-in user's id.
		dao = new MessageDao(this, user.getId());
		
		Intent intent = getIntent();
		// Two intent forms exist: a "from" extra with a Sqxq under "user", or else a "fromUserid"
		// string or a User under "user".
		if (!TextUtils.isEmpty(intent.getStringExtra("from"))) {
			Sqxq user = (Sqxq) intent.getSerializableExtra("user");
			User sqlUser = dao.findUser(user.getUserId());
			// An unknown user is stored locally so the list and title can show their nickname and
			// icon.
			if (sqlUser == null) {
				String id = user.getUserId();
				String userName = user.getUserName();
				String userPicture = user.getUserPicture();
				sqlUser = new User();
				sqlUser.setId(id);
				sqlUser.setIconurl(userPicture);
				sqlUser.setNickname(userName);
				dao.addUser(sqlUser);
			}
			fromUserid = sqlUser.getId();
		}else {
			String stringExtra = getIntent().getStringExtra("fromUserid");
			if (stringExtra != null) {
				fromUserid = stringExtra;
			}else {
				User user = (User) getIntent().getSerializableExtra("user");
				User findUser = dao.findUser(user.getId());
				if (user != null) {
					fromUserid = user.getId();
				}
				if (findUser == null) {
					dao.addUser(new User(user.getIconurl(), user.getNickname(), fromUserid));
				}
			}
		}
		// finish() does not return early, so the setup below still runs before the activity
		// closes.
		if (MessageDetailActivity.user.getId().equalsIgnoreCase(fromUserid)) {
			Toast.makeText(getApplicationContext(), "不可以给自己发送消息", Toast.LENGTH_LONG).show();
			finish();
		}
		//用户的基本信息
		User findUser = dao.findUser(fromUserid);
		findMessages();
		
		mAdapter = new MessageDetailAdapter(MessageDetailActivity.this, messages, fromUserid);
		mAdapter.setSoundItemClickListener(this);
		mAdapter.setReSendListener(this);
		lv_message_detail.setAdapter(mAdapter);
		lv_message_detail.setSelection(messages.size());
		
		//系统信息是不可以发送消息
		if ("system".equalsIgnoreCase(fromUserid)) {
			if (ll_send != null) {
				ll_send.setVisibility(View.GONE);
			}
		}else {
			if (ll_send != null) {
				ll_send.setVisibility(View.VISIBLE);
			}
		}
		
		if(findUser!=null){
			tv_title.setText(findUser.getNickname());
		}
		if ("system".equalsIgnoreCase(fromUserid)) {
			tv_title.setText("系统通知");
		}
		
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Only DOWN and UP change the button's look; other actions leave it as it is.
	 */
	protected void setButtonBackground(MotionEvent action) {
		switch ( action.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tv_press_speak.setBackgroundResource(R.drawable.presstotalking_o);
			tv_press_speak.setText("松开结束");
			break;
		case MotionEvent.ACTION_UP:
			tv_press_speak.setBackgroundResource(R.drawable.presstotalking_n);
			tv_press_speak.setText("按住说话");
			break;
		default:
			break;
		}
		
		
	}
	
	protected void resumeButtonBackground() {
		tv_press_speak.setBackgroundResource(R.drawable.presstotalking_n);
		tv_press_speak.setText("按住说话");
	}

	/**
	 * Dismissing the dialog fires its dismiss listener, which stops the decibel thread; the
	 * recorder then discards the recording.
	 */
	protected void cancelRecord() {
		recordIndicator.dismiss();
		myMediaRecoder.cancleRecord();
	}

	protected void finishRecord(){
		// Guards against a second call, since the countdown and the UP event can both reach here;
		// after the first call closes the dialog, later calls do nothing.
		if (recordIndicator.isShowing()) {
			resumeButtonBackground();
			recordIndicator.dismiss();
			MyMediaRecoder.FileInfo fileInfo = myMediaRecoder.stopRecord();
			long endRecord = System.currentTimeMillis();
			long recordLength = endRecord - mStartRecord;
			// A recording under 500 ms is not sent and its file is deleted; the early return only
			// happens when the file info has a path.
			if (recordLength < 500) {
				Toast.makeText(getApplicationContext(),  "录音时间太短", Toast.LENGTH_SHORT).show();
				//删除录音文件
				if (fileInfo != null && fileInfo.getPath() != null) {
					File file = new File(fileInfo.getPath());
					if (file != null && file.exists()) {
						file.delete();
					}
					return ;
				}
			}
			if (fileInfo.getPath()!=null) {
				//处理要发送的数据
				String messageContent = fileInfo.getPath();
				messageContent += ",";
				messageContent += recordLength / 1000;//按照秒来发送
				Message message = new Message(user.getId(), user.getId(), fromUserid, String.valueOf(System.currentTimeMillis()), messageContent, "1", "1", "1");
				message.setIsSucess("1");
				message.setMessageType("1");
				
				AudioRequestVo requestVo = new AudioRequestVo(this);
				requestVo.requestDataMap.put("receiverId", fromUserid);
				requestVo.requestDataMap.put("soundLength", Long.valueOf(recordLength / 1000)+"");
				requestVo.putFilePath(fileInfo.getPath());
				
				//先显示为发送中,结果返回后再添加记录
				message.setIsSucess("2");
				mAdapter.messages.add(message);
				mAdapter.notifyDataSetChanged();
				lv_message_detail.setSelection(messages.size());
				
				mAdapter.notifyDataSetChanged();
				getDataFromServerNoProgress(requestVo, new DataCallback<EasyInfo>() {
					@Override
					public void processData(EasyInfo object, boolean isSucess) {
						// Both the adapter's current last item and the message itself are marked,
						// "1" on a success reply and "0" otherwise.
						if (isSucess) {
							if (object.equals(EasyInfo.SUCCESS)) {
								mAdapter.messages.get(mAdapter.messages.size()-1).setIsSucess("1");
								message.setIsSucess("1");
							}else {
								mAdapter.messages.get(mAdapter.messages.size()-1).setIsSucess("0");
								message.setIsSucess("0");
							}
						}else {
							mAdapter.messages.get(mAdapter.messages.size()-1).setIsSucess("0");
							message.setIsSucess("0");
						}
						// The voice message is stored only once the reply arrives.
						dao.addMessage(message,1);
						lv_message_detail.setSelection(mAdapter.messages.size());
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * 在开启录音之前停止音频的播放
	 */
	void startRecordStopPlay(){
		// Playback stops before recording starts, and the playing item's icon and the audio mode
		// are reset.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			if (iv_sound_anima != null) {
				if (lastOriention == 1) {
					iv_sound_anima.setImageResource(R.drawable.video_me_n);
				}else {
					iv_sound_anima.setImageResource(R.drawable.video_user_n);
				}
			}
			resumePlayMode();
		}
	}
	
	protected void initDialogAndStartRecord() throws IOException{
		//在开启录音之前停止音频的播放
		startRecordStopPlay();
		
		// Order: stop playback, note the start time, start the recorder, then build and show the
		// dialog.
		mStartRecord = System.currentTimeMillis();
		myMediaRecoder.startRecord();
		recordIndicator = new Dialog(this, R.style.like_toast_dialog_style);
		mRecordIndicatorContent = View.inflate(getApplicationContext(), R.layout.send_messsage_indiactior, null);
		recordIndicator.setContentView(mRecordIndicatorContent);
		//先初始化语音提示的图片资源索引
		iv_send_message_indicator = (ImageView) mRecordIndicatorContent.findViewById(R.id.iv_send_message_indicator);
		// Looked up in the activity's layout; when this gives null, volumeHandler finds the view
		// in mRecordIndicatorContent instead.
		tv_send_message_indicator = (TextView) findViewById(R.id.tv_send_message_indicator);
		
		//Dialog定位
		Window dialogWindow = recordIndicator.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The dialog is centered with a size of 200 by 140 dp, converted to pixels.
		lp.width = CommonUtil.dip2px(getApplicationContext(), 200);
		lp.height = CommonUtil.dip2px(getApplicationContext(), 140);
		dialogWindow.setAttributes(lp);
		
		//设置一个定时器,显示倒计时
		if (timer!=null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				//录音已结束则不再计时
				if (!recordIndicator.isShowing()) {
					return;
				}
				android.os.Message message = mHandler.obtainMessage();
				message.what = WARRING;
				message.obj = secondsLeft;
				secondsLeft -- ;
				mHandler.sendMessage(message);
			}
		};
		// The decibel thread and the countdown start only once the dialog is actually showing.
		recordIndicator.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				obtainDecibelThread = new ObtainDecibelThread();
				secondsLeft = 10;
				// The countdown starts 50 s after the dialog shows and ticks every second with
				// secondsLeft reset to 10, so the warnings read 10..1 from 50 s to 59 s and the
				// value 0 at 60 s ends the recording.
				timer.schedule(timerTask,50000,1000);
				obtainDecibelThread.start();
			}
		});
		
		// Runs on both cancel and finish, since each of them dismisses the dialog.
		recordIndicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				System.out.println("线程停止");
				obtainDecibelThread.stopMyThread();
			}
		});
		recordIndicator.show();
	}
	
	
	/**
	 * Replaced by a new thread every time a recording dialog is shown.
	 */
	ObtainDecibelThread obtainDecibelThread;
	
	/**
	 * Polls the recorder's amplitude every 20 ms and posts a volume level 0..7. running pauses the
	 * updates during cancel mode and isStop ends the loop; both are volatile because the UI thread
	 * writes them.
	 */
	private class ObtainDecibelThread extends Thread {

		private volatile boolean running=true; // 记录录音状态  
		private volatile boolean isStop=false;

		public void hide(){
			running = false;
		}
		
		public void stopMyThread(){
			isStop = true;
		}
		
		public void show(){
			running = true;
		}

		public void run() {
			while (!isStop) {
				System.out.println("ObtainDecibelThread" + running );
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				if (!running) {
					continue;
				}
				if (myMediaRecoder != null && running) {
					int amplitude = myMediaRecoder.getMaxAmplitude();
					// An amplitude of 0 is skipped, since its logarithm would be negative
					// infinity.
					if (amplitude != 0) {
						// decibel is 10·log10(amplitude), e.g. amplitude = 1000 gives 30 (image 0), 2000
						// gives 33 (image 1), anything from 42 up gives image 7.
						int decibel = (int) (10 * Math.log(amplitude) / Math.log(10));
						// The thresholds run 32, 34, 36, 38, 40, 42; every 2 dB above 32 raises
						// the image by one step.
						int start = 32;
						//按分贝值选择音量图片
						if (decibel < start) {
							volumeHandler.sendEmptyMessage(0);
						} else if (decibel < (start += 2)) {
							volumeHandler.sendEmptyMessage(1);
						} else if (decibel < (start += 2)) {
							volumeHandler.sendEmptyMessage(2);
						} else if (decibel < (start += 2)) {
							volumeHandler.sendEmptyMessage(3);
						} else if (decibel < (start += 2)) {
							volumeHandler.sendEmptyMessage(4);
						} else if (decibel < (start += 2)) {
							volumeHandler.sendEmptyMessage(5);
						} else if (decibel < (start += 2)) {
							volumeHandler.sendEmptyMessage(6);
						} else {
							System.out.println("7");
							volumeHandler.sendEmptyMessage(7);
						}
					}
				} else {
					break;
				}
			}
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message message = mAdapter.messages.get(position);
		// A null or "0" message type means text; any other type is audio.
		if (!(message.getMessageType()==null||message.getMessageType().equals("0"))) {//是音频数据
			// A received audio message's content starts with a message id, and its audio is cached
			// under getRawAudioPath(id).
			if (message.getFromUser().equals(fromUserid)) {//说明是对方的,需要去下载
				String content = message.getContent();
				if (content==null) {
					return;
				}
				String[] strs = content.split(",");
				if (strs.length>1) {
					String messageId= strs[0];
					String filePath = FileNameUtils.getRawAudioPath(messageId);
					File file= new File(filePath);
					if (file.exists()) {//已经下载过了
						//直接播放
						play(view,message,0,position);
					}else {//没有下载,去下载
						loginedRequestVo=new LoginedRequestVo();
						loginedRequestVo.context = context;
						loginedRequestVo.requestDataMap.put("id", messageId);
						loginedRequestVo.requestUrl = R.string.getSound;
						new Thread(new Runnable() {
							public void run() {
								NetUtil.downLoad(loginedRequestVo);
							}
						}).start();
					}
				}
			}else {//说明是自己的，直接播放
				play(view,message,1,position);
			}
		}
	}
	/**
	 * orientation 1 plays the local path in the message; any other value plays the downloaded file
	 * for the message id.
	 */
	private void play(View view,Message message,int orientation ,int currentPositon) {
		String audoPath = message.getContent().split(",")[0];
		// If audio is playing, it is stopped and its icon reset; when the same item was tapped,
		// playback just stops.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			if (iv_sound_anima != null) {
				if (lastOriention == 1) {
					iv_sound_anima.setImageResource(R.drawable.video_me_n);
					
				}else {
					iv_sound_anima.setImageResource(R.drawable.video_user_n);
				}
			}
			
			if (currentPositon == lastPosition) {
				resumePlayMode();
				return;
			}
		}
		mediaPlayer = new MediaPlayer();
		try {
			if (orientation==1) {//自己
				mediaPlayer.setDataSource(audoPath);
			}else {//网络
				mediaPlayer.setDataSource(FileNameUtils.getRawAudioPath(audoPath));
			}
			mediaPlayer.prepare();
			lastPosition = currentPositon;
			mediaPlayer.setVolume(100, 100);
			mediaPlayer.start();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (orientation==1) {
						iv_sound_anima = (ImageView) view.findViewById(R.id.iv_soundto_anima);
						iv_sound_anima.setImageResource(R.drawable.play_animationto);
						animationDrawable = (AnimationDrawable) iv_sound_anima.getDrawable();
						animationDrawable.start();
						lastOriention = 1;
					}else {
						iv_sound_anima = (ImageView) view.findViewById(R.id.iv_soundfrom_anima);
						iv_sound_anima.setImageResource(R.drawable.play_animationfrom);
						animationDrawable = (AnimationDrawable) iv_sound_anima.getDrawable();
						animationDrawable.start();
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (orientation==1) {
						iv_sound_anima.setImageResource(R.drawable.video_me_n);
					}else {
						iv_sound_anima.setImageResource(R.drawable.video_user_n);
					}
					animationDrawable.stop();
					resumePlayMode();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On a playback error a received message's file is downloaded again, for this
					// message and off the main thread.
					if (orientation!=1) {//如果播放失败，重新去下载
						final LoginedRequestVo vo = new LoginedRequestVo();
						vo.context = context;
						vo.requestDataMap.put("id", audoPath);
						vo.requestUrl = R.string.getSound;
						new Thread(new Runnable() {
							public void run() {
								NetUtil.downLoad(vo);
							}
						}).start();
					}
					resumePlayMode();
					return false;
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Recorded after the try block, so it is updated even when setting up the player failed.
		lastOriention = orientation;

	}
	
	private void resumePlayMode() {
		//播放完成,走原声道
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.setMode(AudioManager.MODE_NORMAL);
	}

	//播放信息
	@Override
	public void onclick(View view, int oriention, int position) {
		// Sound item clicks from the adapter go through the same path as list item clicks, with no
		// parent view and an id of -1.
		onItemClick(null, view, position, -1l);
	}

	//重新发送消息
	@Override
	public void reSend(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提醒");
		builder.setMessage("确定重新发送消息吗?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				loginedRequestVo = new LoginedRequestVo();
				
				//文字消息
				if (mAdapter.messages.get(position).getMessageType().equals("0")) {
					loginedRequestVo.requestUrl = R.string.send;
					loginedRequestVo.context = context;
					loginedRequestVo.requestDataMap.put("message",mAdapter.messages.get(position).getContent());
					loginedRequestVo.requestDataMap.put("receiverId",mAdapter.messages.get(position).getToUser());
					loginedRequestVo.jsonParser = new SucessParser();
					
					mAdapter.messages.get(position).setIsSucess("2");
					mAdapter.notifyDataSetChanged();
					getDataFromServerNoProgress(loginedRequestVo, new DataCallback<EasyInfo>() {
						@Override
						public void processData(EasyInfo object, boolean isSucess) {
							dealWithReSendpMessageResult(position,object,isSucess);
						}
					});
					
				}else if (mAdapter.messages.get(position).getMessageType().equals("1")) {//语音消息
					Message message = mAdapter.messages.get(position);
					// The content "path,seconds" gives the file path in split[0] and the length in
					// split[1].
					String[] split = message.getContent().split(",");
					AudioRequestVo requestVo = new AudioRequestVo(context);
					requestVo.requestDataMap.put("receiverId", fromUserid);
					requestVo.requestDataMap.put("soundLength", split[1]+"");
					requestVo.putFilePath(split[0]);
					mAdapter.messages.get(position).setIsSucess("2");
					mAdapter.notifyDataSetChanged();
					getDataFromServerNoProgress(requestVo, new DataCallback<EasyInfo>() {
						@Override
						public void processData(EasyInfo object, boolean isSucess) {
							dealWithReSendpMessageResult(position,object,isSucess);
						}
					});
				}
			}
			
		});
		builder.create().show();
	}
	
	private void dealWithReSendpMessageResult(int position, EasyInfo object, boolean isSucess) {
		// The message counts as sent only if the request succeeded and the reply is SUCCESS; its
		// state is stored either way.
		if (isSucess && object.equals(EasyInfo.SUCCESS)) {
			mAdapter.messages.get(position).setIsSucess("1");
		}else {
			mAdapter.messages.get(position).setIsSucess("0");
		}
		dao.updateMessageState(mAdapter.messages.get(position));
		//如果是最后一条消息,更新首页的消息列表
		if ((position+1) == mAdapter.messages.size()) {
			dao.updateSession(mAdapter.messages.get(position), 1);
		}
		lv_message_detail.setSelection(lv_message_detail.getFirstVisiblePosition());
		lv_message_detail.setSelection(position);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Returns false so the long click is not consumed.
		return false;
	}
}
