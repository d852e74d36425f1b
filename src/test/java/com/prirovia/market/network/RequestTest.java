/*
 * Sends requests through the app's HTTP stack and checks what reaches a registered IUIController.
 * The first test queries a StubServer on sample data via HomeRestUsage.checkBundle. The second
 * uses a JDK HttpServer with one context per error case and posts through an anonymous
 * AppBaseRestUsage. Each request clears controller.msg and waits until refreshUI fills it, so
 * requests run one at a time. setUp registers the controller and zeroes RNBundleManager's static
 * bundleVersion, and tearDown unregisters it and stops whichever server was started.
 */
package com.prirovia.market.network;

import android.os.Looper;

import com.prirovia.market.TestWaits;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.network.entity.MSG;
import com.prirovia.market.network.net.httpclient.AppBaseRestUsage;
import com.prirovia.market.network.net.httpclient.GsonCustomResponseHandler;
import com.prirovia.market.network.resetUsage.HomeRestUsage;
import com.prirovia.market.network.task.IUIController;
import com.prirovia.market.network.task.TaskManager;
import com.prirovia.market.rn.entity.RNBundleResponse;
import com.prirovia.market.rn.manager.RNBundleManager;
import com.prirovia.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A signed request through AppBaseRestUsage, HttpUtil and GsonCustomResponseHandler, and its
 * answer (or error) handed to the registered controller's refreshUI.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private final Controller controller = new Controller();
    private StubServer stubServer;
    private HttpServer errorServer;

    /**
     * Records the task id, message and calling thread of the last refreshUI. The test reads them
     * only after waiting for msg.
     */
    static class Controller implements IUIController {
        int taskId;
        MSG msg;
        Thread thread;

        @Override
        public void refreshUI(int taskId, MSG msg) {
            this.taskId = taskId;
            this.msg = msg;
            this.thread = Thread.currentThread();
        }

        @Override
        public String getIdentification() {
            // TaskManager routes answers by this identification, which is also what each request
            // passes.
            return "RequestTest";
        }
    }

    @Before
    public void setUp() {
        // Resets static state another test may have changed.
        TestWaits.setStatic(RNBundleManager.class, "bundleVersion", 0);
        // Without registration, refreshUI would not be called and every wait would time out.
        TaskManager.getInstance().registerUIController(controller);
    }

    @After
    public void tearDown() {
        TaskManager.getInstance().unRegisterUIController(controller);
        if (stubServer != null) {
            stubServer.stop();
        }
        if (errorServer != null) {
            errorServer.stop(0);
        }
    }

    @Test
    public void signedPatchQueryIsAnsweredToRefreshUI() throws Exception {
        // Sample data is read from a path relative to the working directory.
        stubServer = StubServer.start(new File("stubs/server/sample"));
        LoanApplication.getInstance().getConfig().setBaseUrl(stubServer.baseUrl());

        // Task id 1001 must come back unchanged in refreshUI.
        new HomeRestUsage().checkBundle(LoanApplication.getInstance(), 1001, controller.getIdentification());
        TestWaits.until(() -> controller.msg != null);

        // The stub answers a bad sign with "signError", and filters patches by the system's app
        // identifier and version: a latest patch proves both.
        assertEquals(1001, controller.taskId);
        assertTrue(controller.msg.getMessage(), controller.msg.isSuccess());
        RNBundleResponse response = (RNBundleResponse) controller.msg.getData();
        assertEquals(1, response.getLatest().getPatchIndex());
        // The download path is built from the stub's own base URL, so it stays valid for the
        // random port.
        assertEquals(stubServer.baseUrl() + "/patches/1.zip", response.getLatest().getPatchStoragePath());
        assertEquals("Prirovia stub server", response.getConfig().get("welcome"));
    }

    @Test
    public void errorAnswersReachRefreshUIAsFailures() throws Exception {
        // Port 0 picks a free port on the loopback address.
        errorServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer("/500", 500, "boom");
        answer("/bad", 200, "<html>not json</html>");
        answer("/fail", 200, "{\"code\":\"tokenExpired\",\"message\":\"登录已过期\"}");
        // The body breaks off before its declared length.
        errorServer.createContext("/cut", exchange -> {
            // Declares 100 bytes but sends four and closes, so the client sees a truncated body.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("{\"co".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        errorServer.start();
        LoanApplication.getInstance().getConfig().setBaseUrl("http://127.0.0.1:" + errorServer.getAddress().getPort());

        // /missing has no context, so the JDK server answers 404. Any non-success status becomes
        // code "1000" with the status in the message.
        assertFailure(request("/missing"), "1000", "服务端错误404");
        assertFailure(request("/500"), "1000", "服务端错误500");
        // A 200 answer whose body is not JSON becomes code "1001".
        assertFailure(request("/bad"), "1001", "数据解析异常");
        // A parsed failure answer passes the server's own code and message through.
        assertFailure(request("/fail"), "tokenExpired", "登录已过期");
        assertFalse(request("/cut").isSuccess());
        // The callback thread is the one recorded for the last request, which must be the main
        // looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), controller.thread);
    }

    private void answer(String path, final int status, String body) {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        errorServer.createContext(path, exchange -> {
            // The declared length equals the body's byte count, so these answers are complete.
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        });
    }

    private MSG request(final String path) {
        controller.msg = null;
        new AppBaseRestUsage() {
            {
                // post is called from the instance initializer of an anonymous AppBaseRestUsage.
                // The empty braces make the handler an anonymous subclass, so its RNBundleResponse
                // type argument survives in the superclass signature at runtime.
                post(LoanApplication.getInstance(), path, "test.api", null,
                        new GsonCustomResponseHandler<RNBundleResponse>(7, controller.getIdentification()) {
                        });
            }
        };
        // The wait ends on any answer, success or failure, since both fill msg.
        TestWaits.until(() -> controller.msg != null);
        return controller.msg;
    }

    private static void assertFailure(MSG msg, String code, String message) {
        assertFalse(msg.isSuccess());
        assertEquals(code, msg.getCode());
        assertEquals(message, msg.getMessage());
    }
}
