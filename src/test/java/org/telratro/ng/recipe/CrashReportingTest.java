package org.telratro.ng.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.splunk.mint.Mint;

import java.lang.reflect.Field;

import org.acra.ACRA;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.telratro.ng.recipe.base.ApplicationBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * The crash-reporting set-up of the framework's Application (ACRA handing its reports to Mint), through a small
 * Application of the app's kind. ACRA keeps its state (and the JVM's default crash handler) beyond a test: both are
 * put back as they were around this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashReportingTest.BankApplication.class)
public class CrashReportingTest {

    private static Thread.UncaughtExceptionHandler handlerBefore;

    /** An Application as the app's own: production mode, its tag, its own start after the framework's. */
    public static class BankApplication extends ApplicationBase {
        static volatile boolean created;

        @Override
        protected String getEnvironmentConfig() {
            return "app_properties.PROD.xml";
        }

        @Override
        protected byte getEnvironmentMode() {
            return Environment.PRODUCTION | Environment.XSECURE;
        }

        @Override
        protected String getApplicationTag() {
            return "BC_SME";
        }

        @Override
        protected void onApplicationCreate() {
            created = true;
        }
    }

    @BeforeClass
    public static void freshCrashReporting() throws Exception {
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        resetAcra();
        Framework.clearEnvironment();
    }

    @AfterClass
    public static void crashReportingAsBefore() throws Exception {
        resetAcra();
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
        Framework.clearEnvironment();
    }

    private static void resetAcra() throws Exception {
        for (String name : new String[] {"mApplication", "mReportsCrashes", "errorReporterSingleton", "mPrefListener", "configProxy"}) {
            Field field = ACRA.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void theApplicationStartsWithCrashReportsGoingToMint() throws Exception {
        ApplicationBase app = (ApplicationBase) RuntimeEnvironment.getApplication();
        assertSame(app, ApplicationBase.getApplication());
        assertTrue(BankApplication.created);
        assertEquals("BC_SME", Environment.APPLICATION_LOG_TAG);
        assertTrue(Environment.getInstance().isProduction());
        assertEquals(app.getString(R.string.splunk_key_prod), Mint.getApiKey());
        assertNotNull(ACRA.getErrorReporter());

        // a caught problem reported through ACRA reaches Mint
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("statement list failed"));
        Framework.idleUntil(() -> Mint.getLastException() != null
                && Mint.getLastException().getMessage().contains("statement list failed"));
    }
}
