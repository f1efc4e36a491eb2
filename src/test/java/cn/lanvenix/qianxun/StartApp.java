/*
 * Opens a socket first so a missing server fails at once with a clear message. It then loops: each
 * pass builds the next activity from the intent the previous one started, and tears down the old
 * one only if it finished itself. The loop ends at the main theme screen once its list loads or
 * shows the failure prompt. After that it repeats layout at the screen's pixel size until avatars
 * appear or 3 seconds pass, then prints the text and saves the picture.
 */
package cn.lanvenix.qianxun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvenix.qianxun.activity.LoadingActivity;
import cn.lanvenix.qianxun.activity.SplashActivity;
import cn.lanvenix.qianxun.rewrite.MainThemeFirstActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动应用（不是测试：名字不合 surefire 默认的 *Test，只用 -Dtest=StartApp 运行）：像 Android 那样从桌面图标
 * 启动 LoadingActivity，等它的计时器，依次打开它打开的页面（第一次运行时在引导页最后一页点进入），到首页后等列表
 * 加载完，打印屏幕上的文字，把屏幕画成 target/start.png。用的是 README 里另外启动的替身服务器，自己不启动。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The socket is only a connectivity check and closes at once; any failure to connect
		// becomes the IllegalStateException below.
		try (Socket s = new Socket("127.0.0.1", server.StandInServer.PORT)) {
		} catch (Exception e) {
			throw new IllegalStateException("替身服务器没有运行：先用 README 里的命令启动它", e);
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(org.robolectric.RuntimeEnvironment.getApplication(), LoadingActivity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
		while (true) {
			Activity a = c.get();
			System.out.println("-> " + a.getClass().getSimpleName());
			if (a instanceof SplashActivity) {
				ViewPager pages = (ViewPager) a.findViewById(R.id.guidePages);
				pages.setCurrentItem(pages.getAdapter().getCount() - 1);
				a.findViewById(R.id.enter).performClick();
			}
			if (a instanceof MainThemeFirstActivity) {
				ListView lv = (ListView) a.findViewById(R.id.lv_main2_listview);
				// Stops when the list has at least one data row beyond header and footer, or when
				// the failure prompt shows; either case ends the walk.
				waitFor(() -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount()
						|| a.findViewById(R.id.prompt_linearlayout).getVisibility() == View.VISIBLE);
				break;
			}
			// 等这个页面打开下一个（LoadingActivity 在 2 秒的计时器之后）
			Intent[] next = new Intent[1];
			// The lambda can only write to an array slot, since locals it captures must be
			// effectively final; idling inside waitFor lets the timer fire.
			waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
			// Only an activity that finished itself is taken down; others stay alive, as in a back
			// stack.
			if (a.isFinishing()) {
				c.pause().stop().destroy();
			}
			// Builds whatever class the intent names and passes the intent so its extras arrive.
			c = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
					next[0]).setup();
		}
		Activity a = c.get();
		View decor = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		// 排好版，再等列表行里的头像下载完（最多 3 秒）
		long end = System.currentTimeMillis() + 3000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// No real window lays the views out, so measure and layout run by hand on each pass,
			// letting rows bound after the idle get sizes.
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
			Thread.sleep(50);
		} while (pictureMissing(decor) && System.currentTimeMillis() < end);
		print(decor);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-> " + png.getAbsolutePath());
	}

	/** 看得见的文字，按界面上的先后；空的输入框打印它的提示（方括号里） */
	private static void print(View v) {
		// Hidden or zero-height views are skipped with all their children.
		if (!v.isShown() || v.getHeight() == 0) {
			return;
		}
		if (v instanceof EditText && ((EditText) v).getText().length() == 0 && ((EditText) v).getHint() != null) {
			System.out.println("[" + ((EditText) v).getHint() + "]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** 还有没显示出来的行头像 */
	private static boolean pictureMissing(View v) {
		// Any tv_nearby_pics view without a drawable counts as missing; the cast assumes that id
		// is always an ImageView.
		if (v.getId() == R.id.tv_nearby_pics && ((ImageView) v).getDrawable() == null) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (pictureMissing(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** 处理主线程的消息直到 condition 成立，最多等 10 秒 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds; idle runs posted messages, and the sleep lets background
		// threads reply.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
