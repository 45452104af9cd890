/*
 * Builds a two-tab user center inside the activity's container: a contact tab and an account tab,
 * paged by a ViewPager and labelled by a TabPageIndicator. onCreate must assign the inflater
 * before the tab builders run, because both inflate through it. Every button hands its action to
 * the SdkPlatform singleton with this activity as host. A lifecycle listener closes the page when
 * request code 8002 returns RESULT_OK.
 */
package com.sf.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.lifecycle.ActivityPluginBase;
import com.sf.sdk.lifecycle.BaseActivity;
import com.sf.sdk.ui.widget.indicator.TabPageIndicator;
import com.sf.sdk.util.UiUtils;

import java.util.Arrays;
import java.util.List;

public class UserCenterPage extends BaseActivity {

    private LayoutInflater inflater;

    /**
     * Adapter over a fixed list of prebuilt page views; each position's page object is the view
     * itself, so isViewFromObject compares by identity. titles needs an entry for every position
     * in views, since getPageTitle indexes it directly.
     */
    private static class UserCenterPagerAdapter extends PagerAdapter {
        private final List<String> titles;
        private final List<View> views;

        public UserCenterPagerAdapter(List<String> titles, List<View> views) {
            this.titles = titles;
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null view list gives zero pages rather than failing.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            return view == obj;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles == null ? null : titles.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same view instance comes back whenever the pager recreates this position; adding
            // it again works only because destroyItem detached it, as a view may have one parent.
            View view = views.get(position);
            container.addView(view);
            return view;
        }
    }

    private View createAccountView(final ViewPager pager) {
        // Inflating with the pager as root but not attached gives the view the pager's layout
        // parameters while leaving it parentless; attaching here would make the later addView in
        // instantiateItem fail.
        View accountView = inflater.inflate(UiUtils.getResourceIdByName(activity, "R.layout.sf_layout_user_account"), pager, false);

        // 绑定账号
        UiUtils.findViewByName(accountView, "R.id.sf_user_link_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Linking needs a signed-in user, so without one a message is shown and the SDK
                // call is skipped; switching and cancelling do no such check here.
                if (SdkPlatform.getInstance().getCurrentUser() == null) {
                    UiUtils.showMessage(activity, "R.string.sf_user_not_login");
                    return;
                }

                linkAccount();
            }
        });

        // 切换账号
        UiUtils.findViewByName(accountView, "R.id.sf_user_switch_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });

        // 注销账号
        UiUtils.findViewByName(accountView, "R.id.sf_user_cancel_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAccount();
            }
        });
        return accountView;
    }

    private View createContactView(ViewPager pager) {
        View contactView = inflater.inflate(UiUtils.getResourceIdByName(activity, "R.layout.sf_layout_user_contact"), pager, false);

        // 社群
        View community = UiUtils.findViewByName(contactView, "R.id.sf_user_gamer_community");
        AppConfig.SocialLinks socialLinks = SdkSession.getInstance().getSocialLinks();
        // Without any social link the community entry is hidden and never gets a click listener.
        if (socialLinks == null || !socialLinks.hasAnyLink()) {
            community.setVisibility(View.GONE);
        } else {
            community.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommunity();
                }
            });
        }

        // 客服
        UiUtils.findViewByName(contactView, "R.id.sf_user_customer_service").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactService();
            }
        });
        return contactView;
    }

    private void closePage() {
        finish();
    }

    // 联系客服
    private void contactService() {
        SdkPlatform.getInstance().service(this);
    }

    // 打开社群
    private void openCommunity() {
        SdkPlatform.getInstance().community(this);
    }

    /**
     * Deletion is left to the SDK; this page stays open unless a matching result later closes it.
     */
    private void cancelAccount() {
        SdkPlatform.getInstance().deleteAccount(this);
    }

    // 绑定账号
    private void linkAccount() {
        SdkPlatform.getInstance().linkAccount(this);
    }

    // 切换账号
    private void switchAccount() {
        SdkPlatform.getInstance().switchAccount(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);
        // Attaching into the container at once lets the lookups by name below find the close
        // button, pager and indicator.
        inflater.inflate(UiUtils.getResourceIdByName(this, "R.layout.sf_layout_user_center"), container, true);

        // 关闭界面
        UiUtils.findViewByName(this, "R.id.sf_user_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });

        ViewPager pager = (ViewPager) UiUtils.findViewByName(this, "R.id.sf_user_view_pager");

        // 设置分页
        final List<String> labels = Arrays.asList(
                UiUtils.getStringByName(this, "R.string.sf_user_contact"),
                UiUtils.getStringByName(this, "R.string.sf_user_account")
        );
        // Views match the labels by index, so position 0 is the contact tab and position 1 the
        // account tab; reordering one list alone mislabels the pages.
        final List<View> views = Arrays.asList(
                createContactView(pager),   // 联系我们
                createAccountView(pager)    // 账号中心
        );
        pager.setAdapter(new UserCenterPagerAdapter(labels, views));

        // 设置指示器
        TabPageIndicator indicator = (TabPageIndicator) UiUtils.findViewByName(activity, "R.id.sf_user_page_indicator");
        indicator.setViewPager(pager);

        // 请求码 8002 返回成功时关闭界面
        getLifecycleDispatcher().addListener(new ActivityPluginBase() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The base handling runs first; the page closes only when both the request code
                // and an OK result match, and any other result leaves it open.
                super.onActivityResult(requestCode, resultCode, data);

                if (resultCode == Activity.RESULT_OK && requestCode == 8002) {
                    closePage();
                }
            }
        });
    }
}
