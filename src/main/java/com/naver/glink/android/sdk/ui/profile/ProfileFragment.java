/*
 * Shows a member profile as a single list: a header block followed by paged articles, or, when the
 * member request comes back with an error, a cafe header and a join form. onViewCreated wires up
 * the list and calls onRetry. onRetry requests the member data for the current tab, and
 * showProfile passes the result to ProfileAdapter.setContent. After that, scrolling drives
 * loadArticles to fetch further pages. The fragment and its inner adapter share the page,
 * loadedArticleCount and articleRequest fields: page -1 stops paging, and a non-null
 * articleRequest blocks a second load. Join and terms errors trigger a cafe request, and the join
 * view and its NicknameChecker are built on first use and then reused.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.JoinNotifier;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.ArticleFragment;
import com.naver.glink.android.sdk.ui.ArticleViewHolder;
import com.naver.glink.android.sdk.ui.ConfirmDialog;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;
import com.naver.glink.android.sdk.ui.base.BaseListFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.write.WriteArticleFragment;
import com.naver.glink.android.sdk.util.CafeAppUtils;
import com.naver.glink.android.sdk.util.ViewUtils;
import com.naver.glink.android.sdk.util.login.Login;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Overrides BaseListFragment's onRetry and onReload hooks. The inner ProfileAdapter reads this
 * fragment's fields directly rather than receiving copies.
 */
public class ProfileFragment extends BaseListFragment {

	/**
	 * Opened by the join form's service-terms click.
	 */
	private static final String CAFE_SERVICE_URL = "http://community.example/common/service_terms.htm";
	/**
	 * Bundle keys that newInstance writes and onCreate reads back, so both sides must use the same
	 * constants.
	 */
	private static final String ARG_SHORTCUT_KEY = "com.naver.glink.ARG_SHORTCUT";
	private static final String ARG_OTHER_PROFILE_KEY = "com.naver.glink.OTHERPROFILE";
	private static final String ARG_OTHER_PROFILE_ID_KEY = "com.naver.glink.OTHERPROFILE_ID";
	private static final String ARG_IS_WRITER_KEY = "com.naver.glink.ISWRITER";
	/**
	 * For the written and like tabs, a page with fewer articles than this is treated as the last
	 * one.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Prefetch begins once the last visible position plus this value exceeds the row count. For
	 * example, with 30 rows and last visible 26, 26+5=31 > 30 triggers loadArticles.
	 */
	private static final int PREFETCH_THRESHOLD = 5;
	/**
	 * Sent as the string "-1" for the paging value when no last article is available to page from.
	 */
	public static final int ARG_VALUE_NONE = -1;
	/**
	 * Passed by the one-argument newInstance, which also sets isOtherProfile false, so no
	 * other-member request ever uses it.
	 */
	private static final String DEFAULT_ID = "-1";

	/**
	 * Copied from the arguments in onCreate; without arguments they keep the defaults false and
	 * null.
	 */
	private boolean isShortcut;
	private boolean isOtherProfile;
	private String otherMemberId;
	private boolean isWriter;
	/**
	 * Last response given to showProfile. The headers, join view and nickname calls read it, and a
	 * non-null error on it means the join layout is shown.
	 */
	private Responses.MemberResponse memberResponse;
	private Responses.CafeResponse cafeResponse;
	/**
	 * Result of the latest nickname availability check. It is cleared while a check runs and on
	 * reset, so checking the terms box enables join only after a result has arrived.
	 */
	private Responses.AvailableResponse availableResponse;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ProfileAdapter adapter;
	/**
	 * Page request in flight. While it is non-null, loadArticles returns early; it becomes null
	 * again in onFinally or when reload cancels it.
	 */
	private Request<Responses.MemberArticlesResponse> articleRequest;
	private NicknameChecker nicknameChecker;

	/**
	 * Paging state: 1 after reload, 2 after a first page that is not the last, incremented per
	 * appended page, and -1 once the end is seen, which stops scroll prefetch.
	 */
	private int page = 1;
	/**
	 * Articles received since the last reset. While it is zero the scroll listener issues no
	 * requests, and a page that leaves it at zero adds the empty row.
	 */
	private int loadedArticleCount = 0;
	/**
	 * Join form, created once by initCafeJoinView and returned as-is for the TYPE_JOIN row.
	 */
	private CafeJoinView cafeJoinView;
	/**
	 * When set, it receives a successful join; otherwise the fragment reloads itself through
	 * onRetry.
	 */
	private OnJoinListener joinListener;

	public interface OnJoinListener {
		void onJoined(Responses.JoinResponse joinResponse);
	}

	/**
	 * The current user's own profile, with the writer flag true and no other-member id.
	 */
	public static ProfileFragment newInstance(boolean showAsShortcut) {
		return newInstance(showAsShortcut, false, DEFAULT_ID, true);
	}

	/**
	 * All options go into the arguments bundle so onCreate can restore them. otherId is only read
	 * in the isOtherProfile branches.
	 */
	public static ProfileFragment newInstance(boolean showAsShortcut, boolean isOtherProfile, String otherId, boolean isWriter) {
		ProfileFragment f = new ProfileFragment();
		Bundle b = new Bundle();
		b.putBoolean(ARG_SHORTCUT_KEY, showAsShortcut);
		b.putBoolean(ARG_OTHER_PROFILE_KEY, isOtherProfile);
		b.putString(ARG_OTHER_PROFILE_ID_KEY, otherId);
		b.putBoolean(ARG_IS_WRITER_KEY, isWriter);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fragment acts as the user's own, non-shortcut profile with
		// isWriter false.
		if (getArguments() == null) {
			return;
		}
		isShortcut = getArguments().getBoolean(ARG_SHORTCUT_KEY);
		isOtherProfile = getArguments().getBoolean(ARG_OTHER_PROFILE_KEY);
		otherMemberId = getArguments().getString(ARG_OTHER_PROFILE_ID_KEY);
		isWriter = getArguments().getBoolean(ARG_IS_WRITER_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.green1);
		// Pull-to-refresh reruns the whole member request, not only the article list; showProfile
		// stops the spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRetry();
			}
		});

		// The adapter must exist before onRetry below, so the request uses its current tab and
		// onMemberLoaded can reset paging.
		adapter = new ProfileAdapter(getActivity());
		setListAdapter(adapter);

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scrolling past the first row hides the keyboard when the join form's nickname
				// field has focus.
				if (firstVisibleItem > 0 && cafeJoinView != null && cafeJoinView.hasInputFocus()) {
					cafeJoinView.hideKeyboard(getActivity());
				}
				// No prefetch until at least one article has been counted since the last reset.
				if (loadedArticleCount == 0) {
					return;
				} else {
					// Near the end and with paging not finished, the next page is requested.
					// Repeated scroll callbacks are absorbed by the articleRequest guard in
					// loadArticles.
					if (view.getLastVisiblePosition() + PREFETCH_THRESHOLD > totalItemCount) {
						if (page != -1) {
							loadArticles(); // prefetch
						}
					}
				}
			}
		});

		View backButton = view.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TabManager.goBack();
			}
		});
		// The back button is shown only on another member's profile.
		if (isOtherProfile) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
		}

		// First load of the member data, which also supplies the first page of articles.
		onRetry();
	}

	/**
	 * 글들을 로딩함
	 */
	private void loadArticles() {
		// Only one page request at a time, because scroll callbacks keep firing while the list is
		// near its end.
		if (articleRequest != null) {
			return;
		}

		String lastPagingParam;
		String lastPagingParamValue = String.valueOf(ARG_VALUE_NONE);

		// With more than three rows and an article last, paging continues from that article using
		// the current tab's key. For example, rows [me header, articles header, A1..A10] on the
		// written tab send lastArticleId = A10's id. Otherwise lastArticleId is sent with -1.
		if (adapter != null && adapter.getCount() > 3 && adapter.getItem(adapter.getCount() - 1) instanceof Article) {
			Article lastArticle = (Article) adapter.getItem(adapter.getCount() - 1);
			lastPagingParamValue = getPagingKey(lastArticle);
			lastPagingParam = getPagingParamName();
		} else {
			lastPagingParam = ProfileAdapter.PARAM_LAST_ARTICLE_ID;
		}
		// Drops the empty-list row before loading, so a page that brings articles does not show
		// them below it.
		adapter.removeEmptyItem();
		// Both request kinds use the tab as it is at request time; the other-member request also
		// carries otherMemberId.
		if (isOtherProfile) {
			articleRequest = Requests.otherMemberArticleRequest(adapter.getCurrentTab(), lastPagingParamValue, lastPagingParam,
					otherMemberId); // 다른 사람 프로필
		} else {
			articleRequest = Requests.memberArticleRequest(adapter.getCurrentTab(), lastPagingParamValue, lastPagingParam); // 내 프로필
		}
		// onFinally is where articleRequest is cleared; until then loadArticles refuses to start
		// another request.
		articleRequest.execute(getActivity(), new RequestListener() {
			@Override
			public void onFinally(Response response, VolleyError error) {
				onArticlesFinished((Responses.MemberArticlesResponse) response, error);
			}

			@Override
			public void onSuccess(Response response) {
				onArticlesLoaded((Responses.MemberArticlesResponse) response);
			}

			public void onArticlesLoaded(Responses.MemberArticlesResponse response) {
				// The count grows before the total check. On the written and comment tabs, once it
				// exceeds metadata.totalCount, page becomes -1 and this page is not appended. For
				// example, totalCount 12, count 10, then 5 more gives 15 > 12. The like tab skips
				// this check.
				loadedArticleCount += response.articles.size();
				if (!ProfileAdapter.TAB_LIKE.equals(adapter.getCurrentTab())) {
					if (response.metadata.totalCount < loadedArticleCount) {
						page = -1;
						return;
					}
				}
				adapter.addAll(response.articles);
				// page advances once per appended page; isLastArticlePage may then set it to -1.
				page++;

				// A count still at zero after a page means the tab has no articles, so the empty
				// row is shown.
				if (loadedArticleCount == 0) {
					adapter.addEmptyItem();
				}
				if (isLastArticlePage(response)) {
					page = -1;
				}
			}

			public void onArticlesFinished(Responses.MemberArticlesResponse response, VolleyError error) {
				// Clearing the request reopens loadArticles; finishLoading pairs with the
				// startLoading call in reload.
				articleRequest = null;
				TabManager.finishLoading();
			}

		});
	}

	/**
	 * Must agree with getPagingParamName for the same tab, because the two form the name/value
	 * pair of the request. The comment tab pages by number, so the last article is ignored there;
	 * after the first page, page is 2 and "2" is sent.
	 */
	private String getPagingKey(Article lastArticle) {
		switch (adapter.getCurrentTab()) {
		case ProfileAdapter.TAB_LIKE:
			return lastArticle.getLikedItDateTime();
		case ProfileAdapter.TAB_COMMENT:
			return String.valueOf(page);
		case ProfileAdapter.TAB_WRITTEN:
			return String.valueOf(lastArticle.getArticleId());
		default:
			return String.valueOf(ARG_VALUE_NONE);
		}
	}

	/**
	 * The default matches the fallback loadArticles uses when there is no last article.
	 */
	private String getPagingParamName() {
		switch (adapter.getCurrentTab()) {
		case ProfileAdapter.TAB_LIKE:
			return ProfileAdapter.PARAM_LAST_LIKED_TIME;
		case ProfileAdapter.TAB_COMMENT:
			return ProfileAdapter.PARAM_PAGE;
		case ProfileAdapter.TAB_WRITTEN:
			return ProfileAdapter.PARAM_LAST_ARTICLE_ID;
		default:
			return ProfileAdapter.PARAM_LAST_ARTICLE_ID;
		}
	}

	/**
	 * Written and like tabs end on a short page (7 of 10 ends paging). The comment tab relies on
	 * the server's isLastPage flag. Unknown tabs never end.
	 */
	private boolean isLastArticlePage(Responses.MemberArticlesResponse response) {
		switch (adapter.getCurrentTab()) {
		case ProfileAdapter.TAB_LIKE:
			return response.articles.size() < PAGE_SIZE;
		case ProfileAdapter.TAB_COMMENT:
			return response.metadata.isLastPage;
		case ProfileAdapter.TAB_WRITTEN:
			return response.articles.size() < PAGE_SIZE;
		default:
			return false;
		}
	}

	/**
	 * Applied to the first page carried in MemberResponse; every tab here decides by a short page.
	 */
	private boolean isLastMemberPage(Responses.MemberResponse response) {
		switch (adapter.getCurrentTab()) {
		case ProfileAdapter.TAB_LIKE:
			return response.articles.size() < PAGE_SIZE;
		case ProfileAdapter.TAB_COMMENT:
			return response.articles.size() < PAGE_SIZE;
		case ProfileAdapter.TAB_WRITTEN:
			return response.articles.size() < PAGE_SIZE;
		default:
			return false;
		}
	}

	/* 이벤트 수신 */

	@Subscribe
	public void onArticleChanged(ArticleFragment.ArticleDeletedEvent event) {
		// Refreshes only when the profile could be on screen: either the tab stack is empty or the
		// profile tab is current.
		if (BackStackHelper.isTabStackEmpty() || TabManager.getCurrentTabType() == Tab.Type.PROFILE) {
			onRetry();
		}
	}

	@Subscribe
	public void onArticleChanged(WriteArticleFragment.ArticleWrittenEvent event) {
		// Same visibility rule as the delete event, applied to newly written articles.
		if (BackStackHelper.isTabStackEmpty() || TabManager.getCurrentTabType() == Tab.Type.PROFILE) {
			onRetry();
		}
	}

	@Subscribe
	public void onCafeEvent(GlinkSdk.CafeEvent event) {
		// Any cafe event hides the join form's keyboard, provided the form exists.
		if (cafeJoinView != null) {
			cafeJoinView.hideKeyboard(getActivity());
		}
	}

	@Override
	public void onRetry() {
		// On success, paging is reset and the profile is shown. On failure, an error is shown, or
		// for join and terms errors cafe data is fetched to build the join form.
		String tabType;
		if (adapter != null) {
			tabType = adapter.getCurrentTab();
		} else {
			// Before the adapter exists, the request uses the written tab.
			tabType = ProfileAdapter.TAB_WRITTEN;
		}
		RequestListener requestListener = new RequestListener() {
			@Override
			public void onFailure(Response response, VolleyError error) {
				onMemberFailed((Responses.MemberResponse) response, error);
			}

			@Override
			public void onSuccess(Response response) {
				onMemberLoaded((Responses.MemberResponse) response);
			}

			public void onMemberLoaded(Responses.MemberResponse member) {
				// Resets the counters and cancels any pending page without clearing rows;
				// setContent in showProfile clears and refills the list right after.
				if (adapter != null) {
					adapter.reload(false, false);
				}
				showProfile(member, null);
			}

			public void onMemberFailed(final Responses.MemberResponse member, final VolleyError error) {
				// A transport error shows the network message and skips the cafe lookup.
				if (error != null) {
					showErrorResource(R.string.network_error); // 네트워크 에러 표시
					return;
				}
				// A response with no error object shows nothing here.
				if (member == null) {
					return;
				} else {
					if (member.getError() == null) {
						return;
					} else {
						if (!member.getError().isNeedJoinError() && !member.getError().isAgreeTermsError()) { // 가입필요/약관동의필요 에러가 아님
							showError(member.getError().errorMessage);
							return;
						} else {
							// 가입/약관 동의 필요 에러임
							final Request<Responses.CafeResponse> cafeRequest = Requests.cafeRequest();
							cafeRequest.execute(getActivity(), new RequestListener() {
								@Override
								public void onFailure(Response response, VolleyError error) {
									onCafeFailed((Responses.CafeResponse) response, error);
								}

								@Override
								public void onSuccess(Response response) {
									onCafeLoaded((Responses.CafeResponse) response);
								}

								public void onCafeLoaded(Responses.CafeResponse cafe) {
									// member still carries its error, so setContent builds the
									// cafe header and join rows.
									showProfile(member, cafe);
								}

								public void onCafeFailed(Responses.CafeResponse response, VolleyError error) {
									// A cafe failure without a VolleyError leaves the screen
									// unchanged.
									if (error != null) {
										showErrorResource(R.string.network_error); // 네트워크 에러 표시
									}
								}
							});
						}
					}
				}
			}
		};
		// Both branches pass tabType, so the first page matches the adapter's current tab.
		if (isOtherProfile) {
			Request<Responses.MemberResponse> otherMember = Requests.otherMemberRequest(tabType, otherMemberId); // 타인프로필
			otherMember.execute(getActivity(), requestListener);
		} else {
			Request<Responses.MemberResponse> member = Requests.memberRequest(tabType); // 내 프로필
			member.execute(getActivity(), requestListener);
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// Only article rows open; the header, join, empty and pending rows are Integer markers and
		// are ignored.
		if (listView.getItemAtPosition(position) instanceof Article) {
			if(cafeJoinView!= null){
				cafeJoinView.hideKeyboard(getActivity());
			}
			TabManager.showArticle(((Article) listView.getItemAtPosition(position)).getArticleId());
		}
	}

	/**
	 * 멤버 에러가 있으면 가입 상태를 초기화하고, 목록이 비어 있으면 다시 로딩
	 */
	@Override
	public void onReload() {
		// Nothing to reload before onViewCreated has built the view.
		if (getView() == null) {
			return;
		}
		// A member error means the join view was shown, so cafeJoinView and nicknameChecker already
		// exist for resetJoinState.
		if (memberResponse != null && memberResponse.getError() != null) {
			resetJoinState();
		}
		// Only an empty list is fetched again; a populated profile is left as is.
		if (adapter != null) {
			if (adapter.getCount() == 0) {
				onRetry();
			}
		}
	}

	/* Views */

	/*
	 * CafeJoin view 초기화
	 */
	private void initCafeJoinView() {
		// Built once; later calls return without recreating the form or rebinding its listeners.
		if (cafeJoinView == null) {
			cafeJoinView = new CafeJoinView(getActivity());
			// Shortcut mode shows a cancel button that calls Glink.stop.
			if (isShortcut) {
				Button cancelBtn = (Button) cafeJoinView.findViewById(R.id.cancel);
				cancelBtn.setVisibility(View.VISIBLE);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Glink.stop(getActivity());
					}
				});
			}
			// The checker must exist before the listeners are bound, because they call
			// nicknameChecker.
			initNicknameChecker();
			bindJoinListeners();
		}
	}

	/**
	 * Call this only after initCafeJoinView. It uses cafeJoinView and nicknameChecker directly.
	 */
	private void resetJoinState() {
		// Drops the last availability result and resets the form, then runs a check with a null
		// nickname, the same call updateJoinView makes after an update.
		availableResponse = null;
		cafeJoinView.reset();
		nicknameChecker.checkAvailability(null, false, memberResponse, getActivity());
	}

	/**
	 * 프로필과 카페 정보로 화면을 update함
	 */
	private void showProfile(Responses.MemberResponse memberResponse, Responses.CafeResponse cafeResponse) {
		// Every successful load and the logout path end here, so the refresh spinner is always
		// stopped. A call with null, null leaves an empty list, and updateJoinView returns at
		// once.
		hideError(); // 에러 화면 감추기
		swipeRefreshLayout.setRefreshing(false);

		// Stored before setContent because the adapter's row views read these fields when drawn.
		this.memberResponse = memberResponse;
		this.cafeResponse = cafeResponse;
		((ProfileAdapter) getListAdapter()).setContent(memberResponse, cafeResponse); // 프로필 화면 업데이트

		updateJoinView(memberResponse, cafeResponse); // joinView 업데이트
	}

	private void updateJoinView(final Responses.MemberResponse memberResponse, final Responses.CafeResponse cafeResponse) {
		// Only error responses use the join form; a normal profile leaves cafeJoinView untouched.
		if (memberResponse == null) { // 응답이 없으니 업데이트 하지 않음
			return;
		}
		if (memberResponse.getError() != null) { // 카페 응답이 필요한 경우
			if (cafeJoinView == null) { // joinView 초기화
				initCafeJoinView();
				// After init, the repeated call finds cafeJoinView set and takes the update
				// branch, so it recurses only once.
				updateJoinView(memberResponse, cafeResponse); // 초기화 후 다시 업데이트
				return;
			}

			if (cafeJoinView.update(memberResponse, cafeResponse)) {
				nicknameChecker.checkAvailability(null, false, memberResponse, getActivity());
			}
		}
	}

	/* log out 점검 */

	private void confirmLogout() {
		// On confirm: log out, reset paging, clear the list through showProfile(null, null),
		// switch to the home tab, then show a toast.
		ConfirmDialog.show(getFragmentManager(), getString(R.string.logout_confirm_message), new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm(DialogInterface dialog, int which) {
				Login.logout(getActivity());
				adapter.reload(false, false);
				showProfile(null, null);
				TabManager.selectTab(Tab.Type.HOME);
				Toast.makeText(getActivity(), getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/* Nickname과 Join시 사용 */

	public void setJoinListener(OnJoinListener joinListener) {
		this.joinListener = joinListener;
	}

	/**
	 * 닉네임 변경 dialog 표시
	 */
	private void showNicknameDialog() {
		// The "nickName" tag in the activity's fragment manager keeps the dialog to a single
		// instance; a second tap while it is shown does nothing.
		FragmentManager fm = getActivity().getFragmentManager();

		Fragment f = fm.findFragmentByTag("nickName");
		if (f != null) {
			return; // 이미 다이얼로그가 떠있으면 무시
		}
		NicknameDialog nicknameDialog = NicknameDialog.newInstance(memberResponse, new NicknameDialog.NicknameChangeListener() {

			@Override
			public void onNicknameDialogDismissed(Responses.MemberResponse response, boolean success) {
				// A successful change reloads the member, so the header shows the new nickname.
				if (success) { // 닉네임이 성공적으로 변경된 경우
					onRetry();
				}
			}
		});
		fm.beginTransaction().add(nicknameDialog, "nickName").commit();
	}

	/**
	 * NicknameChecker 초기화
	 */
	private void initNicknameChecker() {
		// A running check disables join and clears the last result. A finished check shows its
		// message and stores the response for the checkbox rule.
		nicknameChecker = new NicknameChecker(new NicknameChecker.NicknameCheckCallback() {
			@Override
			public void onChecking() {
				if (cafeJoinView != null) {
					cafeJoinView.getJoinButton().setEnabled(false);
					availableResponse = null;
				}
			}

			@Override
			public void onAvailabilityResult(Responses.AvailableResponse response, String message, boolean valid, int color) {
				if (cafeJoinView != null) {
					cafeJoinView.showNicknameCheckResult(message, valid, color);
					availableResponse = response;
				}
			}

			@Override
			public void onUpdateSuccess(Response response) {
				if (response == null) {
					return;
				}
				// Only a JoinResponse with success set counts. JoinNotifier runs after either the
				// join listener or onRetry.
				if ((response instanceof Responses.JoinResponse) && ((Responses.JoinResponse) response).success) { // 가입성공
					if (joinListener != null) {
						joinListener.onJoined((Responses.JoinResponse) response);
					} else {
						onRetry();
					}
					JoinNotifier.notifyJoined();
				}
			}

			@Override
			public void onUpdateError(Response response, VolleyError error) { // 가입실패시 에러 메시지 표시
				ConfirmDialog.show(getFragmentManager(), response.getError().errorMessage);
			}

		});
	}

	/**
	 * Wires the form: text edits go to the checker, the terms checkbox gates the join button, and
	 * submit hides the keyboard before calling joinAndRetry.
	 */
	private void bindJoinListeners() {
		if (cafeJoinView != null) {
			cafeJoinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (cafeJoinView != null) {
						// Each edit is checked with the flag true, unlike the null-nickname calls
						// made on reset and update.
						nicknameChecker.checkAvailability(s.toString(), true, memberResponse, getActivity()); // 닉네임 점검하기
					}
				}

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (cafeJoinView == null) {
						return;
					}
					// Unchecking always disables join. Checking enables it only if the last result
					// says available, and does nothing if no result has arrived yet.
					if (!isChecked) {
						cafeJoinView.getJoinButton().setEnabled(false);
					} else {
						if (availableResponse != null) {
							cafeJoinView.getJoinButton().setEnabled(availableResponse.available);
						}
					}
				}

				@Override
				public void onServiceClick(View view) {
					CafeAppUtils.openUrl(getActivity(), CAFE_SERVICE_URL);
				}

				@Override
				public void onNicknameSubmit(View view, String nickname) {
					if (cafeJoinView != null) {
						cafeJoinView.hideKeyboard(getActivity());
						nicknameChecker.joinAndRetry(nickname, memberResponse, getActivity());
					}
				}

			});
		}
	}

	/*
	 * 프로필 listAdapter
	 */

	private class ProfileAdapter extends ArrayAdapter<Object> {
		/* ViewTypes */
		private static final int TYPE_CAFE_HEADER = 0;
		/**
		 * Rows are either Integer view-type constants for fixed rows or Article objects.
		 * getItemViewType returns the Integer itself, so these values double as list items and
		 * must stay within 0..7 to fit getViewTypeCount.
		 */
		private static final int TYPE_ME_HEADER = 1;
		private static final int TYPE_JOIN = 2;
		private static final int TYPE_ARTICLES_HEADER = 3;
		private static final int TYPE_ARTICLE_PLAIN = 4;
		private static final int TYPE_ARTICLE_THUMB = 5;
		private static final int TYPE_EMPTY = 6;
		private static final int TYPE_PENDING = 7;

		/**
		 * Tab codes passed to the request builders and compared in every tab switch in this file.
		 */
		private static final String TAB_WRITTEN = "W";
		private static final String TAB_COMMENT = "C";
		private static final String TAB_LIKE = "L";

		/**
		 * Paging parameter names sent with article requests, chosen per tab by getPagingParamName.
		 */
		private static final String PARAM_LAST_ARTICLE_ID = "lastArticleId";
		private static final String PARAM_PAGE = "page";
		private static final String PARAM_LAST_LIKED_TIME = "lastLikedItDateTime";

		/**
		 * The written tab is selected at creation; the header buttons change it and reload.
		 */
		private String currentTab = TAB_WRITTEN;

		public ProfileAdapter(Context context) {
			// Resource id 0 because getView builds every row itself.
			super(context, 0, new ArrayList<Object>());
		}

		/**
		 * 프로필과 카페 정보로 화면을 update함
		 */
		private void setContent(Responses.MemberResponse member, Responses.CafeResponse cafe) {
			// Rebuilds from scratch: clear removes all rows, so a null member leaves the list
			// empty.
			clear();
			if (member == null) {
				return;
			}
			// A member without an error gets the me header, the articles header, then the first
			// page or the empty row. For example, 10 articles with PAGE_SIZE 10 gives page 2,
			// while 4 articles gives page -1.
			if (member.getError() == null) {
				add(TYPE_ME_HEADER); // 내 프로필 헤더
				add(TYPE_ARTICLES_HEADER); // 내 글들 헤더
				if (member.articles.isEmpty()) {
					add(TYPE_EMPTY);
				} else {
					addAll(member.articles); // 처음 받은 글들
					// Counted so the scroll listener will prefetch later pages.
					loadedArticleCount += member.articles.size();
					if (isLastMemberPage(member)) { // 한페이지 뿐이면
						page = -1; // 더이상 articleRequest 안함
					} else {
						page = 2; // 다음페이지부터 요청
					}
				}
			} else {
				// The error path builds the join layout, adding the pending row only for a
				// pending-join error.
				add(TYPE_CAFE_HEADER); // 카페 헤더
				add(TYPE_JOIN); // joinView
				if (member.getError().isPendingJoinError()) {
					add(TYPE_PENDING); // 가입 대기 message
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			// Covers TYPE_CAFE_HEADER through TYPE_PENDING, values 0..7.
			return 8;
		}

		@Override
		public int getItemViewType(int position) {
			if (getItem(position) instanceof Article) {
				// Articles split by thumbnail so a recycled view of one layout is not handed to
				// the other.
				return ((Article) getItem(position)).getThumbnailImage() == null ? TYPE_ARTICLE_PLAIN : TYPE_ARTICLE_THUMB;
			} else {
				return (Integer) getItem(position);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
			case TYPE_CAFE_HEADER:
				return createCafeHeader(convertView, parent);
			case TYPE_ME_HEADER:
				return createMeHeader(convertView, parent);
			case TYPE_JOIN:
				// The same join view instance is returned every time and convertView is ignored.
				return cafeJoinView;
			case TYPE_ARTICLES_HEADER:
				return createArticlesHeader(convertView, parent);
			case TYPE_ARTICLE_PLAIN:
			case TYPE_ARTICLE_THUMB:
				return createArticleView(position, convertView, parent);
			case TYPE_EMPTY:
				return createEmptyView(convertView, parent);
			case TYPE_PENDING:
				if (convertView == null) {
					return LayoutInflater.from(getContext()).inflate(R.layout.item_profile_pending_message, parent, false);
				} else {
					return convertView;
				}
			default:
				// Reached only if an Integer outside 0..7 is in the list.
				throw new IllegalStateException("지원하지 않는 view type 입니다.");
			}
		}

		/**
		 * Needs a non-null cafeResponse. That holds only in the join path, where the member has an
		 * error and the cafe request succeeded.
		 */
		private View createCafeHeader(View convertView, ViewGroup parent) {
			View cafeHeader = convertView;
			if (cafeHeader == null) {
				cafeHeader = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_cafe_header, parent, false);
			}
			bindHeaderBackground(cafeHeader);

			BitmapImageViewTarget cafeImageTarget = new BitmapImageViewTarget((ImageView) cafeHeader.findViewById(R.id.cafe_image)) { // 카페 이미지
				@Override
				protected void setResource(Bitmap resource) {
					RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(),
							resource);
					// Rounded corners of 19dp rather than a full circle.
					int radius = ViewUtils.dpToPx(19.0f);
					circularBitmapDrawable.setCornerRadius(radius);
					setDrawable(circularBitmapDrawable);
				}
			};
			// An empty image URL falls back to the bundled default cafe image.
			if (TextUtils.isEmpty(cafeResponse.imageUrl)) {
				Glide.with(getContext()).load(R.drawable.gl_img_cafeprofile_none).asBitmap().fitCenter().into(cafeImageTarget); // 기본 카페 이미지
			} else {
				Glide.with(getContext()).load(cafeResponse.imageUrl).asBitmap().fitCenter().into(cafeImageTarget); // 카페 이미지
			}

			((TextView) cafeHeader.findViewById(R.id.cafe_name)).setText(cafeResponse.cafeName); // 카페명
			((TextView) cafeHeader.findViewById(R.id.member_count)).setText(getString(R.string.member_count_format,
					cafeResponse.memberCount));// 회원수

			return cafeHeader;
		}

		/**
		 * isOtherProfile이면 닉네임 변경 아이콘을 숨기고 닉네임 변경을 막음
		 */
		private View createMeHeader(View convertView, ViewGroup parent) {
			// Reads memberResponse, which is non-null whenever this row exists, because setContent
			// adds it only for a member without an error.
			View meHeader = convertView;
			if (meHeader == null) {
				meHeader = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_me_header, parent, false);
				// The 104 or 112 dp height is set once at inflation; recycled views keep it.
				ViewGroup.LayoutParams layoutParams = meHeader.getLayoutParams();
				int height = ViewUtils.dpToPxAdaptive(104.0f, 112.0f);
				layoutParams.height = height;
				meHeader.setLayoutParams(layoutParams);
			}
			bindHeaderBackground(meHeader);

			ImageView profileImageView = (ImageView) meHeader.findViewById(R.id.profile_image); // 프로필 사진
			Glide.with(getContext()).load(memberResponse.profileImage).asBitmap().placeholder(R.drawable.gl_img_personal_profile_none)
					.fitCenter().into(new BitmapImageViewTarget(profileImageView) { // call back으로 처리
						@Override
						protected void setResource(Bitmap resource) {
							RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(),
									resource);
							// A full circle for the member photo, unlike the 19dp corners of the
							// cafe image.
							circularBitmapDrawable.setCircular(true);
							setDrawable(circularBitmapDrawable);
						}
					});
			profileImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (memberResponse != null && !isOtherProfile) { // 타인이면 안됨
						CafeAppUtils.openMemberProfile(getActivity(), memberResponse.memberId);
					}
				}
			});
			meHeader.findViewById(R.id.profile_setting_img).setVisibility(isOtherProfile ? View.GONE : View.VISIBLE); // 프로필 설정 아이콘
			meHeader.findViewById(R.id.header_nickname_setting).setVisibility(isOtherProfile ? View.GONE : View.VISIBLE); // 닉네임 변경 아이콘

			View nickName = meHeader.findViewById(R.id.header_mem_name_layout); // 닉네임 layout
			nickName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showNicknameDialog(); // 닉네임 변경 dialog 보여주기
				}
			});
			// The click listener is always attached, so disabling the layout is what blocks
			// nickname changes on another member's profile.
			nickName.setClickable(!isOtherProfile);
			nickName.setEnabled(!isOtherProfile);

			((TextView) meHeader.findViewById(R.id.header_nickname)).setText(memberResponse.nickname); // 닉네임
			((TextView) meHeader.findViewById(R.id.header_grade)).setText(memberResponse.memberLevelName); // 멤버등급
			((TextView) meHeader.findViewById(R.id.header_visit)).setText(getResources().getString(R.string.profile_visit) + " "
					+ String.format("%,d", memberResponse.visitCount)); // 방문횟수
			return meHeader;
		}

		/**
		 * Shared by both headers. The background comes from the member when it has no error,
		 * otherwise from the cafe. An empty value hides the image behind a flat gray fill;
		 * otherwise the image shows under a translucent black overlay.
		 */
		private void bindHeaderBackground(View view) {
			// content layout의 패딩 설정
			int padding = ViewUtils.dpToPxAdaptive(22.0f, 18.0f);
			view.findViewById(R.id.header_content_layout).setPadding(padding, 0, padding, 0);
			String backGroundImage = "";
			if (memberResponse.getError() == null) {
				backGroundImage = memberResponse.backgroundImage;
			} else {
				backGroundImage = cafeResponse.backgroundImageUrl;
			}

			// 배경 화면과 tint 설정
			ImageView backImg = (ImageView) view.findViewById(R.id.background_image); // 배경 사진
			View backView = view.findViewById(R.id.background_view); // 배경위 black
			if (TextUtils.isEmpty(backGroundImage)) {
				backImg.setVisibility(View.GONE);
				backView.setBackgroundColor(Color.parseColor("#afb4ba"));
			} else {
				backImg.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(backGroundImage).asBitmap().centerCrop().into(backImg);
				backView.setBackgroundColor(Color.parseColor("#8e000000"));
			}

			// logout 설정
			View logoutButton = view.findViewById(R.id.logout_button);
			// Hidden when either flag is set: in shortcut mode or on another member's profile.
			logoutButton.setVisibility(isShortcut | isOtherProfile ? View.GONE : View.VISIBLE);
			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmLogout();
				}
			});

		}

		/**
		 * 타인 프로필이면서 작성자가 아니면 좋아요 탭을 숨김
		 */
		private View createArticlesHeader(View convertView, ViewGroup parent) {
			// All wiring runs once per inflated view. The listener is kept as a tag, so recycled
			// views repaint counts and selection without rebinding.
			View articlesHeader = convertView;
			if (articlesHeader == null) {
				articlesHeader = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_header, parent, false);
				View articleCountBtn = articlesHeader.findViewById(R.id.article_count_btn); // 작성글
				final TextView articleCount = (TextView) articlesHeader.findViewById(R.id.article_count);
				final TextView articleCountTxt = (TextView) articlesHeader.findViewById(R.id.article_count_txt); // 글

				View writtenCommentCountBtn = articlesHeader.findViewById(R.id.written_comment_count_btn); // 작성 댓글
				final TextView writtenCommentCount = (TextView) articlesHeader.findViewById(R.id.written_comment_count);
				final TextView writtenCommentCountTxt = (TextView) articlesHeader.findViewById(R.id.written_comment_count_txt); // 댓글

				View likeArticleCountBtn = articlesHeader.findViewById(R.id.like_article_count_btn); // 좋아요
				final TextView likeArticleCount = (TextView) articlesHeader.findViewById(R.id.like_article_count);
				final TextView likeArticleCountTxt = (TextView) articlesHeader.findViewById(R.id.like_article_count_txt); // 좋아요 등록한글

				// Captures the final TextViews so one instance can repaint the selection for
				// whichever tab is current.
				class ArticlesHeaderListener implements HeaderRefreshListener {
					@Override
					public void onHeaderChanged() {
						articleCount.setText(memberResponse.articleCount.write + "");
						writtenCommentCount.setText(memberResponse.articleCount.comment + "");
						switch (currentTab) {
						case TAB_WRITTEN:
							articleCount.setSelected(true);
							writtenCommentCount.setSelected(false);
							likeArticleCount.setSelected(false);
							articleCountTxt.setSelected(true);
							writtenCommentCountTxt.setSelected(false);
							likeArticleCountTxt.setSelected(false);
							break;
						case TAB_COMMENT:
							articleCount.setSelected(false);
							writtenCommentCount.setSelected(true);
							likeArticleCount.setSelected(false);
							articleCountTxt.setSelected(false);
							writtenCommentCountTxt.setSelected(true);
							likeArticleCountTxt.setSelected(false);
							break;
						case TAB_LIKE:
							articleCount.setSelected(false);
							writtenCommentCount.setSelected(false);
							likeArticleCount.setSelected(true);
							articleCountTxt.setSelected(false);
							writtenCommentCountTxt.setSelected(false);
							likeArticleCountTxt.setSelected(true);
							break;
						}
					}
				}
				// Painted now, then again below on every getView call, including this first one.
				final ArticlesHeaderListener headerListener = new ArticlesHeaderListener();
				headerListener.onHeaderChanged();
				articlesHeader.setTag(R.layout.item_profile_articles_header, headerListener);

				articleCountBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tab button sets the tab and repaints, then reload(true, true)
						// clears the articles, resets paging and loads the new tab's first page.
						currentTab = TAB_WRITTEN;
						headerListener.onHeaderChanged();
						reload(true, true); // 선택 되었으니 다시 로딩
					}
				});

				writtenCommentCountBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentTab = TAB_COMMENT;
						headerListener.onHeaderChanged();
						reload(true, true); // 선택 되었으니 다시 로딩
					}
				});

				likeArticleCountBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentTab = TAB_LIKE;
						headerListener.onHeaderChanged();
						reload(true, true); // 선택 되었으니 다시 로딩
					}
				});

				// 타인프로필의 좋아요탭 표시 설정
				if (isOtherProfile) {
					if (isWriter) {
						likeArticleCountBtn.setVisibility(View.VISIBLE);
					} else {
						likeArticleCountBtn.setVisibility(View.GONE);
					}
				} else {
					likeArticleCountBtn.setVisibility(View.VISIBLE);
				}
			}
			HeaderRefreshListener listener = (HeaderRefreshListener) articlesHeader.getTag(R.layout.item_profile_articles_header);
			if (listener != null) {
				listener.onHeaderChanged();
			}
			return articlesHeader;
		}

		/**
		 * 현재 탭에 맞는 빈 목록 메시지 표시
		 */
		private View createEmptyView(View convertView, ViewGroup parent) {
			// The message follows the current tab and is rewritten on every bind, so a recycled
			// empty row is always correct.
			View emptyView = convertView;
			if (emptyView == null) {
				emptyView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
			}

			TextView textView = (TextView) emptyView.findViewById(R.id.tv_no_article_error);

			switch (getCurrentTab()) {
			case TAB_LIKE:
				textView.setText(getString(R.string.error_no_article_like)); // 좋아요글이 없습니다
				break;
			case TAB_COMMENT:
				textView.setText(getString(R.string.error_no_article_comment)); // 작성 댓글이 없습니다.
				break;
			case TAB_WRITTEN:
				textView.setText(getString(R.string.error_no_article_wirte)); // 등록한 글이 없습니다.
				break;
			default:
				break;
			}
			return emptyView;
		}

		private View createArticleView(int position, View convertView, ViewGroup parent) {
			View articleView = convertView;
			if (articleView == null) {
				articleView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);
				// Horizontal padding is applied once when the view is inflated.
				int horizontalPadding = ViewUtils.dpToPxAdaptive(24.0f, 18.0f);
				articleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			}
			// The holder is cached in the view tag so view lookups happen once per view.
			ArticleViewHolder holder = (ArticleViewHolder) articleView.getTag();
			if (holder == null) {
				holder = new ArticleViewHolder(articleView);
				articleView.setTag(holder);
			}
			holder.bind(getContext(), (Article) getItem(position), ArticleViewHolder.Type.PROFILE);
			// The last row gets 8dp of bottom padding and the others 0. It is reset on every bind
			// because views are recycled.
			updateArticlePadding(position, articleView);
			return articleView;
		}

		private void updateArticlePadding(int position, View convertView) {
			int bottomPadding = 0;
			if (position == getCount() - 1) {
				bottomPadding = ViewUtils.dpToPx(8.0f);
			}
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingLeft(), bottomPadding); // 아래만
		}

		public String getCurrentTab() {
			return currentTab;
		}

		public void removeArticles() {
			// Walks backwards so removals do not shift indexes still to be visited; Integer rows
			// stay.
			for (int i = getCount() - 1; i >= 0; i--) {
				if (getItem(i) instanceof Article) {
					remove(getItem(i));
				}
			}
		}

		/**
		 * 글들을 삭제함 articleRequest도 끊음 + 다시 로딩
		 */
		public void reload(boolean clearArticles, boolean load) {

			// Counters reset either way. Cancelling and nulling the request lets the next
			// loadArticles start fresh instead of returning early.
			if (clearArticles) {
				removeArticles(); // 모든 글들을 삭제
			}

			loadedArticleCount = 0;
			page = 1;

			if (articleRequest != null) {
				articleRequest.cancel();
				articleRequest = null;
			}
			// With load set, the loading indicator starts and the first page is fetched; onFinally
			// in loadArticles ends the indicator.
			if (load) {
				TabManager.startLoading();
				loadArticles(); // 글들 로딩
			}
		}

		public void addEmptyItem() {
			add(TYPE_EMPTY);
		}

		public void removeEmptyItem() {
			// Removes TYPE_EMPTY markers, walking backwards; article rows and other markers stay.
			for (int i = getCount() - 1; i >= 0; i--) {
				if (getItem(i) instanceof Integer) {
					if (getItem(i) == Integer.valueOf(TYPE_EMPTY)) {
						remove(TYPE_EMPTY);
					}
				}
			}
		}
	}

	/**
	 * Lets createArticlesHeader fetch its listener from a recycled view's tag without naming the
	 * local class.
	 */
	interface HeaderRefreshListener {
		void onHeaderChanged();
	}

}
