/*
 * Checks that ModuleRegistry, rebuilt from empty by AppRule, returns the registered
 * implementations for the interface keys the screens ask for. It also checks that getInstance
 * hands back one shared registry.
 */
package com.raltetec.globalcard.base2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.moudle.setting.logic.ConfigModel;
import com.raltetec.globalcard.moudle.setting.logic.CountryCodePresenter;
import com.raltetec.globalcard.moudle.setting.logic.impl.ConfigModelImpl;
import com.raltetec.globalcard.moudle.setting.logic.impl.CountryCodePresenterImpl;
import com.raltetec.globalcard.moudle.startup.logic.AccessTokenService;
import com.raltetec.globalcard.moudle.startup.logic.impl.AccessTokenLogic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleRegistryTest {

    @Rule
    public AppRule app = new AppRule();

    // The screens import these keys, once under other packages; each must find the logic registered
    @Test
    public void screensFindTheRegisteredLogicUnderTheirKeys() {
        BaseModule registry = ModuleRegistry.getInstance(RuntimeEnvironment.getApplication());

        assertTrue(registry.findLogic(ConfigModel.class) instanceof ConfigModelImpl);
        assertTrue(registry.findLogic(CountryCodePresenter.class) instanceof CountryCodePresenterImpl);
        // Services are looked up through getService and logic through findLogic; both take the
        // interface class as the key.
        assertTrue(registry.getService(AccessTokenService.class) instanceof AccessTokenLogic);
        // A second getInstance must return the same object rather than build another.
        assertSame(registry, ModuleRegistry.getInstance(RuntimeEnvironment.getApplication()));
    }
}
