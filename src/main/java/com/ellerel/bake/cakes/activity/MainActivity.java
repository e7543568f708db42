/*
 * Hosts the app's screens as fragments in one container and keeps its own stack of them, so screen
 * switching, back navigation and restoring after recreation all work through that stack. A fresh
 * start runs setupMainScreen, which shows the home screen, may show a dialog built from the
 * application's ad message, sets up ads and may schedule an automatic exit. A restored start
 * instead rebuilds the stack from the fragments the manager brought back. showFragment pushes a
 * new screen and hides the one below it, while onBackPressed pops and removes the top and shows
 * the one beneath it, or asks before leaving. Both methods must keep fragmentStack and
 * currentFragment pointing at the same top.
 */
package com.ellerel.bake.cakes.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ellerel.bake.cakes.BaseActivity;
import com.ellerel.bake.cakes.MyAppication;
import com.ellerel.bake.cakes.R;
import com.ellerel.bake.cakes.category.FilterResultFragment;
import com.ellerel.bake.cakes.category.ListFragment;
import com.ellerel.bake.cakes.category.MainFragment;
import com.ellerel.bake.cakes.custom.ConfirmDialog;
import com.ellerel.bake.cakes.model.AdsModel;
import com.ellerel.bake.cakes.util.AppConstants;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Stack;

public final class MainActivity extends BaseActivity {
    /**
     * Screens added to child_fragment_container, oldest at the bottom, with the visible one on
     * top. Both paths of onCreate set it, so the null checks below only fail if a method runs
     * before onCreate.
     */
    private Stack<Fragment> fragmentStack;
    /**
     * The screen shown last. showFragment compares its type to skip adding a screen that is
     * already current, and onBackPressed resets it to the new top.
     */
    private Fragment currentFragment;

    /**
     * Lets the anonymous dialog listener reach the default back handling, which the override in
     * this class otherwise replaces.
     */
    public static final void callSuperOnBackPressed(MainActivity activity) {
        activity.superOnBackPressed();
    }

    /**
     * With two or more screens, the top is popped and removed and the one under it is shown again;
     * for example, a stack of home and list becomes just home. With fewer than two, a confirmation
     * dialog appears, and only its positive button leaves.
     */
    @Override
    public void onBackPressed() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "supportFragmentManager.beginTransaction()");
        Stack stack = this.fragmentStack;
        // A null stack gives null here and fails below instead of falling through to the exit
        // dialog.
        Integer valueOf = stack != null ? Integer.valueOf(stack.size()) : null;
        if (valueOf == null) {
            Intrinsics.throwNpe();
            throw null;
        } else if (valueOf.intValue() >= 2) {
            Stack stack2 = this.fragmentStack;
            if (stack2 != null) {
                Fragment top = (Fragment) stack2.lastElement();
                if (top != null) {
                    // onPause and onResume are called directly because hiding and showing a
                    // fragment doesn't move it through those lifecycle steps; they run before the
                    // transaction commits.
                    top.onPause();
                }
            }
            Stack stack3 = this.fragmentStack;
            Fragment fragment2 = stack3 != null ? (Fragment) stack3.pop() : null;
            if (fragment2 != null) {
                // Removing the old top and showing the one beneath are batched into one
                // transaction, so both take effect together on commit.
                transaction.remove(fragment2);
                Stack stack4 = this.fragmentStack;
                if (stack4 != null) {
                    Fragment newTop = (Fragment) stack4.lastElement();
                    if (newTop != null) {
                        newTop.onResume();
                    }
                }
                Stack stack5 = this.fragmentStack;
                Fragment fragment3 = stack5 != null ? (Fragment) stack5.lastElement() : null;
                if (fragment3 != null) {
                    // The new top was hidden when the popped screen was pushed over it, so it has
                    // to be shown again.
                    transaction.show(fragment3);
                    transaction.commit();
                    Stack<Fragment> stack6 = this.fragmentStack;
                    // currentFragment follows the new top, so a later showFragment compares
                    // against the screen that is actually visible.
                    this.currentFragment = stack6 != null ? (Fragment) stack6.lastElement() : null;
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        } else {
            ConfirmDialog.Companion companion = ConfirmDialog.Companion;
            String string = getString(R.string.message_exit_app);
            Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.message_exit_app)");
            String string2 = getString(R.string.title_ok);
            Intrinsics.checkExpressionValueIsNotNull(string2, "getString(R.string.title_ok)");
            String string3 = getString(R.string.title_cancel);
            Intrinsics.checkExpressionValueIsNotNull(string3, "getString(R.string.title_cancel)");
            // The title is empty; the dialog has only the exit message and the OK and Cancel
            // labels.
            ConfirmDialog newInstance = companion.newInstance("", string, string2, string3);
            newInstance.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onPositive() {
                    // Runs the framework's default back action, not this class's override, which
                    // would open the dialog again.
                    MainActivity.callSuperOnBackPressed(MainActivity.this);
                }

                @Override
                public void onNegative() {
                    // nothing to do when the user stays
                }
            });
            newInstance.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * A null bundle means a fresh start, which goes through setupMainScreen. The restored branch
     * returns early, so the ad dialog, the ads setup and the auto-exit timer run only on a fresh
     * start.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        if (bundle != null) {
            // Recreated after a rotation or a process restart: the fragment manager has brought the
            // screens back, so the stack is rebuilt from them in the order they were added.
            this.fragmentStack = new Stack<>();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Only fragments in the screen container are stacked; any other fragment the
                // manager holds, such as a dialog, is skipped.
                if (fragment.getId() == R.id.child_fragment_container) {
                    this.fragmentStack.push(fragment);
                }
            }
            // An empty restored stack leaves currentFragment null, so the next showFragment call
            // for screen 0, 1 or 2 adds its screen.
            this.currentFragment = this.fragmentStack.isEmpty() ? null : this.fragmentStack.lastElement();
            return;
        }
        setupMainScreen();
    }

    /**
     * Finishes this activity, and from API 16 on also the activities below it in the same task,
     * then ends the process with System.exit.
     */
    public final void exitApp() {
        if (Build.VERSION.SDK_INT >= 16) {
            finishAffinity();
        } else {
            finish();
        }
        System.exit(0);
    }

    /**
     * i selects the screen: 0 home, 1 list, 2 filter results. Asking for the screen that is already
     * current returns without a transaction. The title is always stored in the arguments, and a
     * null bundle is replaced by an empty one.
     */
    public final void showFragment(int i, Bundle bundle, String title) {
        Fragment fragment;
        Intrinsics.checkParameterIsNotNull(title, "title");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "supportFragmentManager.beginTransaction()");
        if (bundle == null) {
            bundle = new Bundle();
        }
        // When the caller passes a bundle, it is changed in place and becomes the new fragment's
        // arguments.
        bundle.putString(AppConstants.INSTANCE.getToolbarTitleKey(), title);
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    if (this.currentFragment instanceof FilterResultFragment) {
                        return;
                    }
                    FilterResultFragment filterResultFragment = new FilterResultFragment();
                    this.currentFragment = filterResultFragment;
                    filterResultFragment.setArguments(bundle);
                }
            } else if (!(this.currentFragment instanceof ListFragment)) {
                ListFragment listFragment = new ListFragment();
                this.currentFragment = listFragment;
                listFragment.setArguments(bundle);
            } else {
                return;
            }
        } else if (!(this.currentFragment instanceof MainFragment)) {
            // Going home clears the whole stack. The top is paused and removed, the screens below
            // are removed, and the stack is emptied, so the new home screen lands on an empty
            // stack with nothing to hide.
            this.currentFragment = new MainFragment();
            this.currentFragment.setArguments(bundle);
            Collection collection = this.fragmentStack;
            Boolean valueOf = collection != null ? Boolean.valueOf(!collection.isEmpty()) : null;
            // A null stack fails here; setupMainScreen creates the stack before its first call
            // into this method.
            if (valueOf == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (valueOf.booleanValue()) {
                Stack stack = this.fragmentStack;
                if (stack != null) {
                    Fragment top = (Fragment) stack.lastElement();
                    if (top != null) {
                        top.onPause();
                    }
                }
                Stack stack2 = this.fragmentStack;
                Fragment fragment4 = stack2 != null ? (Fragment) stack2.pop() : null;
                if (fragment4 != null) {
                    transaction.remove(fragment4);
                    Stack<Fragment> stack3 = this.fragmentStack;
                    if (stack3 != null) {
                        // Screens below the top got onPause when a push covered them, so here they
                        // are only removed.
                        for (Fragment below : stack3) {
                            transaction.remove(below);
                        }
                        stack3.clear();
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        } else {
            return;
        }
        if (this.currentFragment != null) {
            Boolean valueOf2 = null;
            Fragment fragment5 = this.currentFragment;
            if (fragment5 != null) {
                // This path is shared by every new screen: add it to the container, pause and hide
                // the old top if there is one, then push the new screen. For example, showing the
                // list over a stack of home adds the list, hides home and leaves home then list.
                transaction.add(R.id.child_fragment_container, fragment5);
                Stack stack4 = this.fragmentStack;
                if (stack4 != null) {
                    valueOf2 = Boolean.valueOf(stack4.isEmpty());
                }
                if (valueOf2 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else if (!valueOf2.booleanValue()) {
                    Stack stack5 = this.fragmentStack;
                    if (stack5 != null) {
                        Fragment top = (Fragment) stack5.lastElement();
                        if (top != null) {
                            top.onPause();
                        }
                    }
                    // The old top is read again here because the push below hasn't happened yet,
                    // so lastElement is still the screen being covered.
                    Stack stack6 = this.fragmentStack;
                    Fragment fragment6 = stack6 != null ? (Fragment) stack6.lastElement() : null;
                    if (fragment6 != null) {
                        transaction.hide(fragment6);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
                Stack stack7 = this.fragmentStack;
                if (stack7 != null) {
                    fragment = (Fragment) stack7.push(this.currentFragment);
                }
                // One commit applies the add and the hide together.
                transaction.commit();
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Creates the stack first because showFragment needs it, then shows the home screen, the
     * optional ad message dialog, the ads setup and the optional auto-exit timer, in that order.
     */
    private final void setupMainScreen() {
        this.fragmentStack = new Stack<>();
        String string = getString(R.string.title_recipes_otday);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.title_recipes_otday)");
        showFragment(0, null, string);
        MyAppication.Companion appCompanion = MyAppication.Companion;
        MyAppication instance = appCompanion.getInstance();
        AdsModel adsModel;
        AdsModel.Msg adsMsg;
        CharSequence charSequence;
        if (instance != null && (adsModel = instance.getAdsModel()) != null && (adsMsg = adsModel.getMsg()) != null) {
            charSequence = adsMsg.getMsg();
        } else {
            charSequence = null;
        }
        // The dialog appears only when the application's ad message text is non-empty. With no
        // message, there is no dialog, and ads setup and the timer check still run.
        if ((charSequence == null || charSequence.length() == 0 ? 1 : 0) == 0) {
            ConfirmDialog.Companion companion2 = ConfirmDialog.Companion;
            MyAppication instance14 = appCompanion.getInstance();
            AdsModel adsModel2;
            AdsModel.Msg adsMsg2;
            String msg;
            if (instance14 != null && (adsModel2 = instance14.getAdsModel()) != null && (adsMsg2 = adsModel2.getMsg()) != null) {
                msg = adsMsg2.getMsg();
            } else {
                msg = null;
            }
            // Each part is read again from the application. Once the message is known to be
            // non-empty, a null message or button label fails here instead of building a dialog.
            if (msg == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            MyAppication instance15 = appCompanion.getInstance();
            AdsModel adsModel3;
            AdsModel.Msg adsMsg3;
            String btnPos;
            if (instance15 != null && (adsModel3 = instance15.getAdsModel()) != null && (adsMsg3 = adsModel3.getMsg()) != null) {
                btnPos = adsMsg3.getBtnPos();
            } else {
                btnPos = null;
            }
            if (btnPos == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            MyAppication instance16 = appCompanion.getInstance();
            AdsModel adsModel4;
            AdsModel.Msg adsMsg4;
            String btnNega;
            if (instance16 != null && (adsModel4 = instance16.getAdsModel()) != null && (adsMsg4 = adsModel4.getMsg()) != null) {
                btnNega = adsMsg4.getBtnNega();
            } else {
                btnNega = null;
            }
            if (btnNega == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            ConfirmDialog newInstance = companion2.newInstance("", msg, btnPos, btnNega);
            if (newInstance != null) {
                // The positive button opens the store listing for the ad message's package and
                // then finishes this activity. If the package is empty or missing, it does nothing
                // here.
                newInstance.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositive() {
                        MyAppication.Companion appCompanion = MyAppication.Companion;
                        MyAppication instance = appCompanion.getInstance();
                        String fallbackPkg = null;
                        AdsModel adsModel;
                        AdsModel.Msg adsMsg;
                        CharSequence pkg;
                        if (instance != null && (adsModel = instance.getAdsModel()) != null && (adsMsg = adsModel.getMsg()) != null) {
                            pkg = adsMsg.getPkg();
                        } else {
                            pkg = null;
                        }
                        if ((pkg == null || pkg.length() == 0 ? 1 : 0) == 0) {
                            StringBuilder builder = new StringBuilder().append("market://details?id=");
                            MyAppication instance1 = appCompanion.getInstance();
                            AdsModel adsModel1;
                            AdsModel.Msg adsMsg1;
                            String pkg1;
                            if (instance1 != null && (adsModel1 = instance1.getAdsModel()) != null
                                    && (adsMsg1 = adsModel1.getMsg()) != null) {
                                pkg1 = adsMsg1.getPkg();
                            } else {
                                pkg1 = null;
                            }
                            // The package is appended to the store app's details scheme; for
                            // example, a package a.b gives a URI ending in id=a.b.
                            Uri uri = Uri.parse(builder.append(pkg1).toString());
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            // no history, multiple task and new document flags
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                MainActivity.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // no store app installed, open the store in the browser
                                Activity activity = MainActivity.this;
                                StringBuilder builder1 = new StringBuilder()
                                        .append("http://play.google.com/store/apps/details?id=");
                                MyAppication instance2 = MyAppication.Companion.getInstance();
                                if (instance2 != null) {
                                    AdsModel adsModel2 = instance2.getAdsModel();
                                    if (adsModel2 != null) {
                                        AdsModel.Msg adsMsg2 = adsModel2.getMsg();
                                        if (adsMsg2 != null) {
                                            fallbackPkg = adsMsg2.getPkg();
                                        }
                                    }
                                }
                                // The browser link is built from the same package, read once more
                                // from the application.
                                Uri uri1 = Uri.parse(builder1.append(fallbackPkg).toString());
                                activity.startActivity(new Intent("android.intent.action.VIEW", uri1));
                            }
                            // Finishes only this activity, whether the store app or the browser
                            // was opened.
                            MainActivity.this.finish();
                        }
                    }

                    @Override
                    public void onNegative() {
                        // nothing to do on cancel
                    }
                });
            }
            if (newInstance != null) {
                // Set as not cancelable, so the user has to pick one of the two buttons.
                newInstance.setCancelable(false);
            }
            if (newInstance != null) {
                newInstance.show(getSupportFragmentManager(), "dialog");
            }
        }
        // initAds comes from BaseActivity and runs whether or not the ad dialog was shown.
        initAds();
        MyAppication instance13 = appCompanion.getInstance();
        // isAuto must be non-null; a missing application instance or a null flag fails here.
        Boolean valueOf6 = instance13 != null ? instance13.isAuto() : null;
        if (valueOf6 == null) {
            Intrinsics.throwNpe();
            throw null;
        } else if (valueOf6.booleanValue()) {
            Integer autoTimeMinutes;
            // The Handler is made in onCreate on the main thread, so exitApp runs on the UI
            // thread; nothing in this class removes the posted task.
            Handler handler = new Handler();
            Runnable exitTask = new Runnable() {
                @Override
                public final void run() {
                    MainActivity.this.exitApp();
                }
            };
            MyAppication instance17 = appCompanion.getInstance();
            if (instance17 != null) {
                autoTimeMinutes = instance17.getAutoTimeMinutes();
            } else {
                autoTimeMinutes = null;
            }
            if (autoTimeMinutes == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // close the app after the configured number of minutes
            handler.postDelayed(exitTask, (long) (autoTimeMinutes.intValue() * 60000));
        }
    }

    /**
     * Calls the framework's back handling directly, skipping this class's override that shows the
     * exit dialog.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
