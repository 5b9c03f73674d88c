/*
 * Fragment holding the cafe tab frame plus a static handle to its live instance, through which
 * static methods switch tabs, push article and profile screens, go back and toggle loading
 * indicators. The instance and current tab are set in onActivityCreated and cleared in onDestroy
 * only by that same instance. Methods that need the instance return silently while it is null. Tab
 * content goes into glink_contents under the tab's tag, and pushed screens go into the same
 * container on back stack entries named with a counter. The transparency bar fades the frame and
 * hands touches to the game beneath.
 */
package com.naver.glink.android.sdk.ui.tabs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.ArticleFragment;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;
import com.naver.glink.android.sdk.ui.base.ProgressDialogHelper;
import com.naver.glink.android.sdk.ui.base.TouchUtils;
import com.naver.glink.android.sdk.ui.profile.ProfileFragment;
import com.naver.glink.android.sdk.ui.write.WriteArticleFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.CafePreferences;
import com.naver.glink.android.sdk.util.login.Login;

/**
 * 카페 화면의 탭 틀(탭 버튼, 닫기, 투명도 바, 로딩 표시). 탭 내용은 glink_contents에 들어가고
 * 글과 프로필은 그 위에 쌓인다.
 */
public class TabManager extends Fragment {
    private static final String ARG_WRITING_ARTICLE = "com.naver.glink.ARG_WRITING_ARTICLE";
    private static final String TAB_BACK_STACK = "glink.tab.back_stack.";
    private static final String LOADING_TAG = "glink.tab.loading";

    /**
     * Static so other screens can reach the live fragment without holding a reference.
     */
    private static TabManager instance;
    /**
     * Lives as long as the owning instance; onDestroy clears it together with instance.
     */
    private static Tab currentTab;

    private ViewGroup dimView;
    private View loadingView;

    /**
     * article이 null이면 HOME 탭, 아니면 그 글의 글쓰기 화면으로 연다.
     */
    public static TabManager newInstance(WritingArticle article) {
        TabManager fragment = new TabManager();
        Bundle args = new Bundle();
        args.putParcelable(ARG_WRITING_ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container's parent serves as the dim layer whose touch handling the transparency bar
        // and window mode change.
        dimView = (ViewGroup) container.getParent();
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.glink_tabs, container, false);
        loadingView = view.findViewById(R.id.loading);
        view.findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(Tab.Type.HOME);
            }
        });
        view.findViewById(R.id.tab_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(Tab.Type.PROFILE);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glink.stop(getActivity());
            }
        });
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.transparent_seekbar);
        seekBar.setVisibility(CafePreferences.isTransparent(getActivity()) ? View.VISIBLE : View.GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 투명해지면 dim을 걷고 터치를 게임에 넘긴다.
                boolean transparent = progress > 0;
                // Alpha falls linearly with progress: 0 gives 1.0, 50 gives 0.6 and 100 gives 0.2.
                view.setAlpha(1F - progress / 125F);
                // Any progress above 0 counts as transparent, so even 1 passes touches through and
                // turns the dim layer's touch off.
                TouchUtils.setTransparent(getActivity(), transparent);
                TouchUtils.setTouchEnabled(getActivity(), dimView, !transparent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // In window mode the frame views are locked and registered as exempt with the dim layer;
        // otherwise touches on the dim layer are just enabled.
        if (GlinkSdk.isWindowMode()) {
            TouchUtils.lockViews(dimView, view);
            TouchUtils.registerTouchExemptViews(dimView, view);
        } else {
            TouchUtils.setTouchEnabled(getActivity(), dimView, true);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the restore check so the static methods also work after recreation.
        instance = this;
        if (savedInstanceState != null) {
            return;
        }
        // Reset because the static field may still hold a tab from an earlier instance.
        currentTab = null;
        WritingArticle article = getArguments().getParcelable(ARG_WRITING_ARTICLE);
        // Null argument opens HOME; otherwise the writer opens directly and no tab is selected
        // yet.
        if (article == null) {
            selectTab(Tab.Type.HOME);
        } else {
            BackStackHelper.pushWriteFragment(getActivity(), WriteArticleFragment.newInstance(article));
        }
    }

    @Override
    public void onDestroy() {
        // An older instance destroyed after a newer one took over must not wipe the newer one's
        // state.
        if (instance == this) {
            instance = null;
            currentTab = null;
        }
        super.onDestroy();
    }

    /**
     * 탭 위에 쌓인 화면을 모두 걷고 그 탭을 새로 연다. 프로필은 로그인 뒤에 연다.
     */
    public static void selectTab(Tab.Type type) {
        if (instance == null) {
            return;
        }
        // Not logged in: start login and retry the same selection only if it succeeds; a failed or
        // cancelled login leaves the current tab as it was.
        if (type == Tab.Type.PROFILE && !Login.isLoggedIn(instance.getActivity())) {
            Login.login(instance.getActivity(), new Glink.OnLoggedInListener() {
                @Override
                public void onLoggedIn(boolean loggedIn) {
                    if (loggedIn) {
                        selectTab(Tab.Type.PROFILE);
                    }
                }
            });
            return;
        }
        FragmentManager fragmentManager = instance.getFragmentManager();
        // Precondition: at least one back stack entry exists, since top is -1 on an empty stack.
        int top = fragmentManager.getBackStackEntryCount() - 1;
        // If something sits above the root entry, pop back to the root entry while keeping it
        // (flag 0), which removes every pushed article or profile.
        if (!BackStackHelper.BACK_STACK_TAG.equals(fragmentManager.getBackStackEntryAt(top).getName())) {
            fragmentManager.popBackStackImmediate(BackStackHelper.BACK_STACK_TAG, 0);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old tab fragment is removed in the same transaction that adds the new one, so
        // selecting the same type again rebuilds it fresh.
        if (currentTab != null && fragmentManager.findFragmentByTag(currentTab.getTag()) != null) {
            transaction.remove(fragmentManager.findFragmentByTag(currentTab.getTag()));
        }
        currentTab = new Tab(type);
        transaction.add(R.id.glink_contents, currentTab.newFragment(), currentTab.getTag()).commit();
        // Both buttons are set so exactly one shows as selected.
        instance.getView().findViewById(R.id.tab_home).setSelected(type == Tab.Type.HOME);
        instance.getView().findViewById(R.id.tab_profile).setSelected(type == Tab.Type.PROFILE);
    }

    public static Tab getCurrentTab() {
        return currentTab;
    }

    public static Tab.Type getCurrentTabType() {
        return currentTab == null ? null : currentTab.getType();
    }

    /**
     * 탭 내용을 떼어 낸다. 쌓인 화면은 뿌리를 꺼낼 때 함께 나간다.
     */
    public static void clearTabs(FragmentManager fragmentManager) {
        // Uses the given manager and commitAllowingStateLoss, so it needs no live instance and
        // still runs after state is saved.
        if (currentTab != null && fragmentManager.findFragmentByTag(currentTab.getTag()) != null) {
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag(currentTab.getTag())).commitAllowingStateLoss();
        }
        // Cleared even when no fragment was found.
        currentTab = null;
    }

    public static void goBack() {
        if (instance != null) {
            BackStackHelper.popTopBackStack(instance.getActivity(), instance.getFragmentManager());
        }
    }

    public static void showArticle(int articleId) {
        push(ArticleFragment.newInstance(articleId));
    }

    public static void showProfile(String memberId, boolean isWriter) {
        push(ProfileFragment.newInstance(false, true, memberId, isWriter));
    }

    /**
     * 화면마다 이름을 달리해야 goBack이 한 화면만 꺼낸다.
     */
    private static void push(Fragment fragment) {
        if (instance != null) {
            FragmentManager fragmentManager = instance.getFragmentManager();
            // The entry count at push time becomes the suffix: with 2 entries the new one is named
            // TAB_BACK_STACK plus 2.
            fragmentManager.beginTransaction()
                    .add(R.id.glink_contents, fragment)
                    .addToBackStack(TAB_BACK_STACK + fragmentManager.getBackStackEntryCount())
                    .commit();
        }
    }

    public static void showLoading() {
        if (instance != null) {
            // Inline loading view inside the frame, separate from the named progress dialog used
            // by startLoading.
            instance.loadingView.setVisibility(View.VISIBLE);
        }
    }

    public static void hideLoading() {
        if (instance != null) {
            instance.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 목록을 다시 읽는 동안 로딩 다이얼로그를 보인다.
     */
    public static void startLoading() {
        if (instance != null) {
            ProgressDialogHelper.showNamedProgress(instance.getActivity(), LOADING_TAG);
        }
    }

    public static void finishLoading() {
        // Dismisses by tag without needing the instance.
        ProgressDialogHelper.dismissNamedProgress(LOADING_TAG);
    }

    public static void onFragmentPaused() {
        // Clears both indicators so a paused screen leaves neither one showing.
        hideLoading();
        finishLoading();
    }
}
