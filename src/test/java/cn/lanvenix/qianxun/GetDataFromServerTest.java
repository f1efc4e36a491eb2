/*
 * Checks how getDataFromServer hands replies back: the request runs off the main thread, and
 * whatever comes back is delivered on the main looper. An error reply from the server reaches the
 * feedback screen as a toast while its progress dialog closes. With StandInServer stopped, a
 * screen that set LoadingCompleted gets that call instead of its DataCallback, and a screen
 * without one shows the network error toast. Both tests use AppTest's signIn, waitFor and app
 * helpers and the static state of StandInServer.
 */
package cn.lanvenix.qianxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.activity.FeedBackActivity;
import cn.lanvenix.qianxun.domain.LoginedRequestVo;
import cn.lanvenix.qianxun.parser.SucessParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * BaseActivity.getDataFromServer：请求在工作线程里跑，回复（包括服务器的 {"error":...}，由 BaseParser.checkResponse
 * 变成 ErrorInfo）在主线程交给 DataCallback；没有数据时改叫 LoadingCompleted，没设时提示网络错误。
 */
public class GetDataFromServerTest extends AppTest {

	/** 只用来设 LoadingCompleted 的最小页面（包里设它的页面都还不在构建里） */
	public static class LoadingScreen extends BaseActivity {
		/**
		 * These flags are written from the callbacks and polled by the test through waitFor.
		 * completedOnMain records which looper ran loadingCompletedStart.
		 */
		boolean called, completed, completedOnMain;

		@Override
		protected void loadViewLayout() {
			setContentView(new FrameLayout(this));
		}

		@Override
		protected void findViewById() {
		}

		@Override
		protected void setListener() {
		}

		@Override
		protected void processLogic() {
			// The listener is set before the request is sent, so it is already in place whichever
			// way the reply comes back.
			setLoadingCom(new LoadingCompleted() {
				@Override
				public void loadingCompletedStart() {
					completed = true;
					// The current thread's looper is compared with the main looper, so this is
					// true only when the call arrives on the main thread.
					completedOnMain = Looper.myLooper() == Looper.getMainLooper();
				}
			});
			LoginedRequestVo vo = new LoginedRequestVo();
			vo.context = this;
			// The request goes to the feedback endpoint. The test stops the server before this
			// screen is built, so the request finds no server to answer it.
			vo.requestUrl = R.string.feedback;
			vo.jsonParser = new SucessParser();
			getDataFromServerNoProgress(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object result, boolean ok) {
					called = true;
				}
			});
		}

		@Override
		protected void onClickEvent(View v) {
		}
	}

	/** M4 登录已失效时发反馈：进度框在等回复时显示，服务器的错误文字在主线程交到页面的回调并提示出来 */
	@Test
	public void errorReplyReachesTheScreensCallbackOnTheMainThread() throws Exception {
		signIn("3001");
		// Clearing the server after signIn leaves the client holding a token the server no longer
		// knows, and that is what produces the error reply.
		StandInServer.reset(); // 服务器不再认得这个会话
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_feedback)).setText("很好用");
		screen.findViewById(R.id.tv_next).performClick();
		// These checks run right after the click, before waitFor gives the worker time to finish.
		// At that point the dialog is still showing and no toast exists yet.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertNull(ShadowToast.getLatestToast());

		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("反馈失败:登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertFalse(screen.isFinishing());
		// Nothing was stored, because the server rejected the session.
		assertEquals(0, StandInServer.store.feedbacks.size());
	}

	/** H2/S3 连不上服务器：设了 LoadingCompleted 的页面在主线程收到它而不是回调；没设的页面提示网络错误 */
	@Test
	public void noReplyCallsLoadingCompletedElseShowsTheNetworkError() throws Exception {
		// With the server stopped, every request fails to connect. The finally block restarts it
		// so that later tests find a running server.
		StandInServer.stop();
		try {
			LoadingScreen screen = Robolectric.buildActivity(LoadingScreen.class).setup().get();
			waitFor(() -> screen.completed);
			assertTrue(screen.completedOnMain);
			// The DataCallback must not run, and no toast may appear, when LoadingCompleted
			// handled the missing reply.
			assertFalse(screen.called);
			assertNull(ShadowToast.getLatestToast());

			FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
			((EditText) feedback.findViewById(R.id.et_feedback)).setText("很好用");
			feedback.findViewById(R.id.tv_next).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			// FeedBackActivity sets no LoadingCompleted, so the same failure falls back to the
			// net_error toast.
			assertEquals(app().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		} finally {
			StandInServer.start();
		}
	}
}
