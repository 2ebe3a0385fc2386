/*
 * Keeps one process-wide registry that binds logic interfaces to the concrete objects that serve
 * them. getInstance builds it lazily and passes the context to BaseModule. The BaseModule hook
 * attach is overridden so that it runs registerModules, which binds sixteen interface classes,
 * each to a new instance. Because the registry is typed and stored as BaseModule, callers see only
 * the BaseModule API and never this subclass.
 */
package com.raltetec.globalcard.base2;

import android.content.Context;

import com.raltetec.globalcard.moudle.account.presenter.AccountActions;
import com.raltetec.globalcard.moudle.account.presenter.CarrierQuery;
import com.raltetec.globalcard.moudle.account.presenter.LoginPresenter;
import com.raltetec.globalcard.moudle.account.presenter.impl.AccountActionsImpl;
import com.raltetec.globalcard.moudle.account.presenter.impl.CarrierQueryImpl;
import com.raltetec.globalcard.moudle.account.presenter.impl.LoginPresenterImpl;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.main.model.Refresher;
import com.raltetec.globalcard.moudle.main.model.TabLoader;
import com.raltetec.globalcard.moudle.main.logic.OnlineLogic;
import com.raltetec.globalcard.moudle.main.logic.UserInfoLogic;
import com.raltetec.globalcard.moudle.main.logic.VersionLogic;
import com.raltetec.globalcard.moudle.mall.category.CategoryContract;
import com.raltetec.globalcard.moudle.mall.category.CategoryPresenter;
import com.raltetec.globalcard.moudle.setting.logic.BundleDataManager;
import com.raltetec.globalcard.moudle.setting.logic.ConfigModel;
import com.raltetec.globalcard.moudle.setting.logic.CountryCodePresenter;
import com.raltetec.globalcard.moudle.setting.logic.ProductIntroducePresenter;
import com.raltetec.globalcard.moudle.setting.logic.RefundCancelPresenter;
import com.raltetec.globalcard.moudle.setting.logic.RefundPresenter;
import com.raltetec.globalcard.moudle.setting.logic.impl.BundleDataManagerImpl;
import com.raltetec.globalcard.moudle.setting.logic.impl.ConfigModelImpl;
import com.raltetec.globalcard.moudle.setting.logic.impl.CountryCodePresenterImpl;
import com.raltetec.globalcard.moudle.setting.logic.impl.ProductIntroducePresenterImpl;
import com.raltetec.globalcard.moudle.setting.logic.impl.RefundCancelPresenterImpl;
import com.raltetec.globalcard.moudle.setting.logic.impl.RefundPresenterImpl;
import com.raltetec.globalcard.moudle.shoping.payment.OrderPayPresenter;
import com.raltetec.globalcard.moudle.shoping.payment.OrderPayPresenterImpl;
import com.raltetec.globalcard.moudle.shoping.payment.ProductQueryPresenter;
import com.raltetec.globalcard.moudle.shoping.payment.ProductQueryView;
import com.raltetec.globalcard.moudle.startup.logic.AccessTokenService;
import com.raltetec.globalcard.moudle.startup.logic.impl.AccessTokenLogic;

public class ModuleRegistry extends BaseModule {

    /**
     * Shared by every caller. It stays null until the first getInstance call and is never reset
     * afterwards.
     */
    private static BaseModule instance;

    /**
     * Private, so getInstance is the only way to get a registry and at most one is ever built.
     */
    private ModuleRegistry(Context context) {
        super(context);
    }

    /**
     * Synchronized, so two threads that call this at the same time cannot each build a registry.
     * Only the context from the first call is used; the context passed on any later call is
     * ignored.
     */
    public static synchronized BaseModule getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleRegistry(context);
        }
        return instance;
    }

    // Binds each logic interface to its implementation
    private void registerModules(Context context) {
        // Each line pairs an interface with an implementation whose name can differ from it, for
        // example MainView with UserInfoLogic. Each registration gets its own new object, built at
        // the moment this method runs.
        register(MainView.class, new UserInfoLogic());
        register(AccessTokenService.class, new AccessTokenLogic());
        register(CategoryContract.class, new CategoryPresenter());
        register(ProductQueryView.class, new ProductQueryPresenter());
        register(OrderPayPresenter.class, new OrderPayPresenterImpl());
        register(TabLoader.class, new OnlineLogic());
        register(BundleDataManager.class, new BundleDataManagerImpl());
        register(CountryCodePresenter.class, new CountryCodePresenterImpl());
        register(AccountActions.class, new AccountActionsImpl());
        register(RefundPresenter.class, new RefundPresenterImpl());
        register(RefundCancelPresenter.class, new RefundCancelPresenterImpl());
        register(Refresher.class, new VersionLogic());
        register(LoginPresenter.class, new LoginPresenterImpl());
        register(ProductIntroducePresenter.class, new ProductIntroducePresenterImpl());
        register(ConfigModel.class, new ConfigModelImpl());
        register(CarrierQuery.class, new CarrierQueryImpl());
    }

    /**
     * registerModules runs only from this hook, so no binding exists until BaseModule calls
     * attach.
     */
    @Override
    protected void attach(Context context) {
        registerModules(context);
    }

}
