/*
 * Sends the app's API requests to the server held by ApiServerRule, one instance for the whole
 * class. Each test builds a request and sends it through send, which waits for the raw body.
 * JsonParser then turns the body into the response type the test needs. Login, a failed login,
 * clipping a coupon, a points transfer and an unknown endpoint are covered. setUp runs first for
 * each test.
 */
package ca.telmefen.android.shoppers.sdm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.parser.JsonParser;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.core.requests.AddCouponsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.AllCouponRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.BaseRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.LoginRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.TransferPointsRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.AuthResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.BaseResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.CouponResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.TransferPointsResponse;
import ca.telmefen.android.shoppers.sdm.model.Coupon;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Before
	public void setUp() {
		// Each test gets a new SDMAPIManager, built on the Robolectric application, before any
		// request of that test is sent.
		JoomoManager.getInstance().setAPIManager(new SDMAPIManager(RuntimeEnvironment.getApplication()));
	}

	/**
	 * The success listener stores the body in an AtomicReference, so the waiting test thread sees
	 * the value whatever thread runs the callback. The test blocks in ApiServerRule.await until
	 * that value is non-null. The error listener passed is null.
	 */
	private static String send(BaseRequest request) {
		AtomicReference<String> body = new AtomicReference<>();
		request.request(body::set, null);
		ApiServerRule.await(() -> body.get() != null);
		return body.get();
	}

	private static AuthResponse login(String card, String password) {
		LoginRequest request = new LoginRequest();
		request.setCardNumbaer(card);
		request.setPassword(password);
		// Only login results are parsed here; the other tests parse the same kind of body as
		// BaseResponse, CouponResponse or TransferPointsResponse.
		return new JsonParser<>(AuthResponse.class).parse(send(request));
	}

	@Test
	public void loginReturnsTheTokenAndTheProfile() {
		AuthResponse response = login("123456789", "Optimum2018!");
		assertEquals("OK", response.ResponseState.ResponseCode);
		assertNotNull(response.AuthToken);
		assertEquals("Jane", response.ProfileInfo.Name.FirstName);
	}

	@Test
	public void wrongPasswordAnswersWithTheMessageCodeAndTheAttemptsLeft() {
		AuthResponse response = login("234567891", "wrong");
		// A wrong password is expected to yield message code 4012001 rather than an OK code,
		// together with a count of four attempts left.
		assertEquals("4012001", response.ResponseState.MsgCode);
		assertEquals(4, response.RemainingAttempts);
	}

	@Test
	public void clippedCouponAndTransferChangeWhatTheServiceReports() {
		String token = login("123456789", "Optimum2018!").AuthToken;
		AddCouponsRequest add = new AddCouponsRequest();
		add.setAuthToken(token);
		// Clips coupon C103, after which the full coupon list is fetched to see it marked as
		// clipped.
		add.setCouponIds(java.util.Collections.singletonList("C103"));
		assertEquals("OK", new JsonParser<>(BaseResponse.class).parse(send(add)).ResponseState.ResponseCode);

		AllCouponRequest list = new AllCouponRequest();
		list.setAuthToken(token);
		boolean clipped = false;
		for (Coupon coupon : new JsonParser<>(CouponResponse.class).parse(send(list)).CouponList) {
			// The |= keeps clipped true once any entry matches, so C103's position in the list
			// doesn't matter.
			clipped |= coupon.CouponId.equals("C103") && coupon.Clipped;
		}
		assertTrue(clipped);

		// The starting balance is read straight from the server object, not by a request. A card
		// with 2000 points would then be expected to report 1500 after the transfer.
		int before = api.server().getPoints("123456789");
		TransferPointsRequest transfer = new TransferPointsRequest(TransferPointsRequest.TRANSFER);
		transfer.setAuthToken(token);
		transfer.setTransferTo("234567891");
		transfer.setPointsTransfered(500);
		TransferPointsResponse moved = new JsonParser<>(TransferPointsResponse.class).parse(send(transfer));
		assertEquals(before - 500, moved.PointBalance);

		// The same request is sent again for the full starting balance, after 500 have already
		// left. With 2000 at the start, it asks for 2000 while 1500 remain, and refusal code
		// 4002003 is expected.
		transfer.setPointsTransfered(before);
		assertEquals("4002003", new JsonParser<>(TransferPointsResponse.class).parse(send(transfer)).ResponseState.MsgCode);
	}

	@Test
	public void anHttpErrorReachesTheErrorListener() {
		AtomicReference<Integer> code = new AtomicReference<>();
		AtomicReference<String> data = new AtomicReference<>();
		// A raw BaseRequest to a path the server doesn't serve. Its success listener does nothing,
		// since only the error path is awaited.
		new BaseRequest("customer/v1/no-such-endpoint", APIManager.Method.POST).request(response -> { }, new APIResponseErrorListener() {
			@Override
			public boolean onGlobalError(String message, int errorCode, String errorData) {
				// Answers false for any global error; onError below then expects isHandled to be
				// false.
				return false;
			}

			@Override
			public void onError(boolean isHandled, String message, int errorCode, String errorData) {
				assertFalse(isHandled);
				data.set(errorData);
				// The code is stored last, after the data, so once await sees a code the error
				// data is already there to check.
				code.set(errorCode);
			}
		});
		ApiServerRule.await(() -> code.get() != null);
		assertEquals(404, (int) code.get());
		assertEquals("not found", data.get());
	}
}
