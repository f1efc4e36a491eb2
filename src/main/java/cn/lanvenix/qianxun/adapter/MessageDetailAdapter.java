/*
 * Builds the rows of a one-to-one chat screen from a list of Message objects: system notices, text
 * messages and voice messages. Each non-system message goes on the counterpart's side or the
 * current user's side, by comparing its sender with the counterpart ID given at construction.
 * getView inflates a fresh row on every call and turns views on or off by message type and send
 * state. Voice bubbles get their width from showSoundItem, and avatars come from setImageViewsCon,
 * which reads a cached file or downloads the image and caches it. Taps on voice bubbles, and on
 * the resend icon of failed outgoing messages, go to the listeners set through the setters, along
 * with the row position.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.db.MessageDao;
import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.util.CommonUtil;
import cn.lanvenix.qianxun.util.FileManager;
import cn.lanvenix.qianxun.util.LoadImageAsyncTask;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MessageDetailAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. getView reads sender, type, content, time and send state from
	 * it by position, and reads the previous element for the time header.
	 */
	public List<Message> messages = new ArrayList<Message>();
	private Context mContext;
	/**
	 * While true, every row is printed to standard output, and voice rows with no recorded length
	 * show a placeholder label.
	 */
	boolean isDebug = true;
	/**
	 * Counterpart's avatar URL, looked up once in the constructor. It stays null when the
	 * counterpart is not found, and then incoming rows get no avatar set.
	 */
	private String fromIconUrl;
	private SoundItemClickListener mSoundItemClickListener;

	public void setMessages(List<Message> messages) {
		this.messages = messages;

	}

	/**
	 * A message whose sender equals this ID is drawn on the incoming side; any other non-system
	 * sender goes on the outgoing side.
	 */
	private String mFromUserid;
	private ReSendListener reSendListener;
	private FileManager fileManager;
	/**
	 * Narrowest voice bubble width in dp; showSoundItem adds footLength dp per length step.
	 */
	private static final int BASEWIDTH = 60;
	private MessageDao messageDao;
	
	/**
	 * 
	 * @param context 环境
	 * @param messages 信息列表
	 * @param fromUserid 来自对方的ID
	 */
	public MessageDetailAdapter(Context context, List<Message> messages,
			String fromUserid) {
		this.messages = messages;
		mContext = context;
		mFromUserid = fromUserid;
		// The DAO is scoped to the logged-in user, so BaseActivity.user must already be set when
		// the adapter is created.
		messageDao=new MessageDao(mContext,BaseActivity.user.getId());
		//根据来自对方的用户ID得到该对方用户。
		User findUser = messageDao.findUser(fromUserid);
		if(findUser!=null){
			//如果存在
			fromIconUrl = findUser.getIconurl();
		}
		
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows are read straight from messages.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and never reuses convertView, so nothing from an earlier
		// message carries over. The click listeners below capture this position.
		final Message message = messages.get(position);
		final String fromUser = message.getFromUser();
		if(isDebug){
			System.out.println("postion"+position+"message"+message.toString());
		}
		View view = null;
		//获取该消息的发送者
		if ("system".equalsIgnoreCase(fromUser)) {
			//是系统消息
			view = View.inflate(mContext, R.layout.message_detail_item_system, null);
			TextView content = (TextView) view.findViewById(R.id.tv_system_message_content);
			TextView time = (TextView) view.findViewById(R.id.tv_system_message_time);
			// System content must contain '!'. Only the text before the last '!' is shown, so
			// "Welcome!x" shows "Welcome".
			int lastIndexOf = message.getContent().lastIndexOf("!");
			content.setText(message.getContent().substring(0,lastIndexOf));
			time.setText(TimeUtil.getHourMinutateSecond(Long.parseLong(message.getTime())));
		} else {
			//不是系统消息
			view = View.inflate(mContext, R.layout.message_detail_item, null);
			// The time header shows on the first row, and when more than ten whole minutes passed
			// since the previous message. Times are parsed as millisecond counts: a gap of 660000
			// ms gives 11 and shows the header, while 659999 ms gives 10 and hides it.
			if(position==0){
				TextView tv_time_show = (TextView) view.findViewById(R.id.tv_time_show);
				tv_time_show.setText(TimeUtil.getHourMinutateSecond(Long.parseLong(message.getTime())));
			}else{
				String time = messages.get(position).getTime();
				long longtime = Long.parseLong(time);
				String timecon = messages.get(position-1).getTime();
				long longtimecon = Long.parseLong(timecon);
				if((longtime-longtimecon)/1000/60>10){
					TextView tv_time_show = (TextView) view.findViewById(R.id.tv_time_show);
					tv_time_show.setText(TimeUtil.getHourMinutateSecond(Long.parseLong(message.getTime())));
				}else{
					TextView tv_time_show = (TextView) view.findViewById(R.id.tv_time_show);
					tv_time_show.setVisibility(View.GONE);
					view.findViewById(R.id.rl_message_Time).setVisibility(View.GONE);
				}
			}
			// A null type is treated as text, like "0", and "1" is voice. Any other type returns
			// the inflated row with no branch applied.
			if(message.getMessageType()==null ||message.getMessageType().equalsIgnoreCase("0")){
				//消息文本类型
				String fromUserId = message.getFromUser();
				if(mFromUserid.equals(fromUserId)){
					//是对方发送的数据
					view.findViewById(R.id.rl_from).setVisibility(View.VISIBLE);
					view.findViewById(R.id.rl_to).setVisibility(View.GONE);
					ImageView iv_icon_from = (ImageView) view.findViewById(R.id.iv_icon_from);
					//从本地缓存或者网络请求头像
					if(fromIconUrl!=null){
						setImageViewsCon(position,iv_icon_from,fromIconUrl);
					}
					
					TextView tv_contentfrom = (TextView) view.findViewById(R.id.tv_contentfrom);
					tv_contentfrom.setVisibility(View.VISIBLE);
					tv_contentfrom.setText(message.getContent());
					RelativeLayout rl_soundfrom = (RelativeLayout) view.findViewById(R.id.rl_soundfrom);
					rl_soundfrom.setVisibility(View.GONE);
					TextView tv_sound_length_from = (TextView) view.findViewById(R.id.tv_sound_length_from);
					tv_sound_length_from.setVisibility(View.GONE)	;
					
				}else{
					view.findViewById(R.id.rl_to).setVisibility(View.VISIBLE);
					view.findViewById(R.id.rl_from).setVisibility(View.GONE);
					ImageView iv_icon_to = (ImageView) view.findViewById(R.id.iv_icon_to);
					//从本地缓存或者网络请求头像
					setImageViewsCon(position,iv_icon_to,BaseActivity.user.getIconurl());
					TextView tv_contentto = (TextView) view.findViewById(R.id.tv_contentto);
					tv_contentto.setVisibility(View.VISIBLE);
					tv_contentto.setText(message.getContent());
					RelativeLayout rl_soundto = (RelativeLayout) view.findViewById(R.id.rl_soundto);
					rl_soundto.setVisibility(View.GONE);
					// Send state "0" shows a clickable resend icon and "2" shows a progress bar.
					// Anything else, including null, hides the whole state frame.
					if(message.getIsSucess()!=null&&message.getIsSucess().equals("0")){
						//只有失败的时候是可以重新发送的
						ImageView iv_state_to = (ImageView) view.findViewById(R.id.iv_state_to);
						iv_state_to.setVisibility(View.VISIBLE);
						iv_state_to.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(reSendListener!=null){
									//重新发送数据
									reSendListener.reSend(position);
								}
							}
						});
						
					}else if(message.getIsSucess()!=null&&message.getIsSucess().equals("2")){
						ProgressBar pb_state_to = (ProgressBar) view.findViewById(R.id.pb_state_to);
						pb_state_to.setVisibility(View.VISIBLE);
					}else{
						view.findViewById(R.id.fr_messageto_state).setVisibility(View.GONE);
					}
				}
			}else if(message.getMessageType().equals("1")){
				String fromUserId = message.getFromUser();
				if(mFromUserid.equals(fromUserId)){
					//是对方发送的数据
					view.findViewById(R.id.rl_to).setVisibility(View.GONE);
					view.findViewById(R.id.rl_from).setVisibility(View.VISIBLE);
					TextView tv_contentto = (TextView) view.findViewById(R.id.tv_contentto);
					tv_contentto.setVisibility(View.GONE);
					ImageView iv_icon_from = (ImageView) view.findViewById(R.id.iv_icon_from);
					//从本地缓存或者网络请求头像
					if(fromIconUrl!=null){
						setImageViewsCon(position,iv_icon_from,fromIconUrl);
					}
					
					final RelativeLayout rl_soundfrom = (RelativeLayout) view.findViewById(R.id.rl_soundfrom);
					rl_soundfrom.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mSoundItemClickListener!=null){
								// The state argument is passed as 0 from every voice bubble; the
								// listener gets the bubble view and the row position.
								mSoundItemClickListener.onclick(rl_soundfrom, 0, position);
							}
						}
					});
					rl_soundfrom.setVisibility(View.VISIBLE);
					
					rl_soundfrom.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mSoundItemClickListener!=null){
								mSoundItemClickListener.onclick(rl_soundfrom, 0, position);
							}
						}
					});
					FrameLayout fr_messagefrom_state = (FrameLayout) view.findViewById(R.id.fr_messagefrom_state);
					fr_messagefrom_state.setVisibility(View.VISIBLE);
					TextView tv_sound_length_from = (TextView) view.findViewById(R.id.tv_sound_length_from);
					tv_sound_length_from.setVisibility(View.VISIBLE);
					// Voice content has the form "fileName,seconds", and the label shows the
					// seconds followed by two quote marks, so "a.amr,7" shows 7''. A non-numeric
					// seconds part makes Integer.valueOf throw.
					String content = message.getContent();
					if(content.split(",").length>1){
						tv_sound_length_from.setText(content.split(",")[1]+"''");
						if(Integer.valueOf(content.split(",")[1])==0){
							//不到一秒记录为1
							tv_sound_length_from.setText(1+"''");
						}
						LogUtil.i("文件长度", content.split(",")[1]);
					}else{
						if(isDebug){
							LogUtil.i("文件长度", "木有记录长度");
							tv_sound_length_from.setText("木有记录长度");
						}
					}
					// Like the label above, showSoundItem tolerates a missing ",seconds" part.
					showSoundItem(rl_soundfrom, content);
					tv_sound_length_from.setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.rl_to).setVisibility(View.VISIBLE);
					view.findViewById(R.id.rl_from).setVisibility(View.GONE);
					TextView tv_contentto = (TextView) view.findViewById(R.id.tv_contentto);
					tv_contentto.setVisibility(View.GONE);
					ImageView iv_icon_to = (ImageView) view.findViewById(R.id.iv_icon_to);
					//从本地缓存或者网络请求头像
					setImageViewsCon(position,iv_icon_to, BaseActivity.user.getIconurl());
					final RelativeLayout rl_soundto = (RelativeLayout) view.findViewById(R.id.rl_soundto);
					// The width is set before the state branch, so failed and pending voice
					// messages also get a length-scaled bubble. The length label is made visible
					// and filled only when the send state is neither "0" nor "2".
					showSoundItem(rl_soundto,message.getContent());
					rl_soundto.setVisibility(View.VISIBLE);
					String isSucess = message.getIsSucess();
					if(isSucess!=null&&isSucess.equals("0")){
						//只有失败的时候是可以重新发送的
						ImageView iv_state_to = (ImageView) view.findViewById(R.id.iv_state_to);
						iv_state_to.setVisibility(View.VISIBLE);
						iv_state_to.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(reSendListener!=null){
									//重新发送数据
									reSendListener.reSend(position);
								}
							}
						});
						
					}else
						if(isSucess!=null&&isSucess.equals("2")){
							ProgressBar pb_state_to = (ProgressBar) view.findViewById(R.id.pb_state_to);
							pb_state_to.setVisibility(View.VISIBLE);
							
						}else{
							TextView tv_sound_length_to = (TextView) view.findViewById(R.id.tv_sound_length_to);
							tv_sound_length_to.setVisibility(View.VISIBLE);
							String content = message.getContent();
							if(content.split(",").length>1){
								String recordLength = content.split(",")[1]+"''";
								if(Integer.valueOf(content.split(",")[1])==0){
									//不到一秒记录为1
									recordLength = 1+"''";
								}
								tv_sound_length_to.setText(recordLength);
								System.out.println(recordLength);
							}else{
								if(isDebug){
									tv_sound_length_to.setText("木有记录长度");
								}
							}
						}
					rl_soundto.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mSoundItemClickListener!=null){
								mSoundItemClickListener.onclick(rl_soundto, 0, position);
							}
						}
					});
				}
			}
		}
		return view;
	}


	//根据消息的长度啊来确定显示的长度
	private void showSoundItem(RelativeLayout rl_soundfrom,String fileNameAndTime){
		// Maps the recorded seconds to a step i and sets the bubble to 60 + 12*i dp, converted to
		// pixels. Up to 2 s stays 60 dp, and 3–4 s is step 1 (72 dp). Each second from 5 to 10
		// adds one step, 11–20 s is step 8 (156 dp), and anything above 55 s caps at step 14 (228
		// dp).
		ViewGroup.LayoutParams layoutParams = rl_soundfrom.getLayoutParams();
		int i=0;
		// Expects "fileName,seconds"; missing seconds give the shortest width, non-numeric ones throw.
		int Length =fileNameAndTime.split(",").length>1?Integer.valueOf(fileNameAndTime.split(",")[1]):0;
		if(Length>2){
			if(Length>2&&Length<=4){
				i=1;
			}else{
				if(Length>4&&Length<=5){
					i=2;
				}else{
					if(Length>5&&Length<=6){
						i=3;
					}else{
						if(Length>6&&Length<=7){
							i=4;
						}else{
							if(Length>7&&Length<=8){
								i=5;
							}else{
								if(Length>8&&Length<=9){
									i=6;
								}else{
									if(Length>9&&Length<=10){
										i=7;
									}else{
										if(Length>10&&Length<=20){
											i=8;
										}else{
											if(Length>20&&Length<=30){
												i=9;
											}else{
												if(Length>30&&Length<=40){
													i=10;
												}else{
													if(Length>40&&Length<=45){
														i=11;
													}else{
														if(Length>45&&Length<=50){
															i=12;
														}else{
															if(Length>50&&Length<=55){
																i=13;
															}else{
																if(Length>55){
																	i=14;
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
							
						}
					}
				}
			}
		}
		// footLength is an instance field declared below; it is assigned when the object is
		// constructed, so it already holds 12 here.
		int withWidth = BASEWIDTH+(footLength*i);
		layoutParams.width = CommonUtil.dip2px(mContext, withWidth);
		rl_soundfrom.setLayoutParams(layoutParams);
		
	}
	private int baseLength = 50;
	private int footLength = 12;
	
	
	/**
	 * Receives the tapped voice bubble, a state value (0 from every call in this adapter) and the
	 * row position.
	 */
	public static interface SoundItemClickListener{
		public void onclick(View v,int state ,final int position);
	}
	/**
	 * Called with the row position when the resend icon of a failed outgoing message is tapped.
	 * Nothing happens while no listener is set.
	 */
	public static interface ReSendListener{
		public void reSend(int position);
	}

	public SoundItemClickListener getSoundItemClickListener() {
		return mSoundItemClickListener;
	}

	public void setSoundItemClickListener(
			SoundItemClickListener soundItemClickListener) {
		mSoundItemClickListener = soundItemClickListener;
	}
	
	public ReSendListener getReSendListener() {
		return reSendListener;
	}

	public void setReSendListener(ReSendListener reSendListener) {
		this.reSendListener = reSendListener;
	}
	
	//设置数据到对应的控件上
	//如果图片已经保存在本地，那么就直接使用本地文件，
	//否则就下载,并保存到本地
	private void setImageViewsCon(final int position,final ImageView imageView,String iconPath){
		fileManager = new FileManager(null);
		String SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
		// SD卡新建文件夹
		File dir = new File(SDCARDPATH + File.separator
				+ "jiankr");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The cache file is named by the last URL path segment, so ".../img/u12.jpg" is stored as
		// jiankr/u12.jpg. iconPath must be non-null.
		final String iconname = iconPath.substring(iconPath.lastIndexOf("/")+1);
		//whether the icon file exists
		File iconFile ;
		// External storage is used when mounted, otherwise the download cache directory. The
		// folder above is created only on external storage.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			//MEDIA_MOUNTED：(表示SD卡已经安装）
			String path = Environment.getExternalStorageDirectory().getPath();
			iconFile = new File(path +File.separator +"jiankr"+File.separator +iconname);
			
		}
		else
		{
			String path = Environment.getDownloadCacheDirectory().getPath();
			iconFile = new File(path +File.separator+"jiankr" +File.separator +iconname);
		}
		// An empty file counts as missing, so the icon is downloaded again.
		if(iconFile.exists()&&iconFile.length()>0){
			Bitmap loadFile = fileManager.loadFileBack(iconFile,true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(loadFile);
		}else{
			//先去服务器获取图片,并保存在本地
			if(!iconPath.equals("")){
				// The default icon shows while the download runs. afterImageLoad then writes the
				// bitmap as a JPEG at quality 100 to the same cache path and decodes that file
				// back into the view. Rows are never recycled, so the target view still belongs to
				// this message.
				final LoadImageAsyncTask task  = new LoadImageAsyncTask(new LoadImageAsyncTask.LoadImageCallback() {

					@Override
					public void beforeImageLoad() {
						//显示未加载图片
						imageView.setImageResource(R.drawable.default_icon);
					}

					@Override
					public void afterImageLoad(
							Bitmap photoBitmap) {
						// Any failure while writing or reading the file is printed, and the
						// default icon stays in place.
						try {
							if(photoBitmap!=null){
								//保存bitmap到本地
								File file;
								if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
								{
									//MEDIA_MOUNTED：(表示SD卡已经安装）
									String path = Environment.getExternalStorageDirectory().getPath();
									file = new File(path +File.separator +"jiankr"+File.separator +iconname);
								}
								else
								{
									String path = Environment.getDownloadCacheDirectory().getPath();
									file = new File(path +File.separator+"jiankr" +File.separator +iconname);
								}
								FileOutputStream fos = new FileOutputStream(file);
								photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.close();
								if(file.exists()&&file.length()>0){
									Bitmap loadFile = fileManager.loadFileBack(file,true);
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);
									imageView.setImageBitmap(loadFile);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				task.execute(iconPath);
				
			}
		}
	}
	
}
