/*
 * Each installer makes one provider reachable where the OAID clients look for it. Binders are
 * registered on Robolectric's shadow application for the intents MsaImpl and GmsImpl build, so
 * binding with those intents connects to them. Content providers are set up under the VivoImpl and
 * ExpOAIDClient authorities. A field stays null until its installer has run.
 */
package oaidproviders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tapsdk.tapad.internal.oaid.ExpOAIDClient;
import com.tapsdk.tapad.oaid.impl.GmsImpl;
import com.tapsdk.tapad.oaid.impl.MsaImpl;
import com.tapsdk.tapad.oaid.impl.VivoImpl;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

/**
 * Installs the OAID provider stand-ins of stubs/oaidproviders on the Robolectric device, as a
 * device with them would have them; each field is the identifier that stand-in serves.
 */
public final class OaidProviders {

    public String msa, manufacturer, gaid, hostApp, analytics;

    /** Every stand-in at once. */
    public static OaidProviders install(Application app) {
        OaidProviders p = new OaidProviders();
        p.installMsa(app);
        p.installManufacturer();
        p.installGaid(app);
        p.installHostApp();
        // analytics needs no binding; it is whatever AnalyticsLibrary.start returns.
        p.analytics = AnalyticsLibrary.start();
        return p;
    }

    public void installMsa(Application app) {
        msa = bind(app, MsaImpl.intent(), new MsaIdService());
    }

    public void installGaid(Application app) {
        gaid = bind(app, GmsImpl.intent(), new AdvertisingIdService());
    }

    public void installManufacturer() {
        ShadowBuild.setManufacturer("vivo");
        manufacturer = Robolectric.setupContentProvider(ManufacturerIdProvider.class, VivoImpl.AUTHORITY).id;
    }

    public void installHostApp() {
        hostApp = Robolectric.setupContentProvider(HostAppOaidProvider.class, ExpOAIDClient.AUTHORITY).id;
    }

    private static String bind(Application app, Intent intent, IdBinder binder) {
        // The intent must name a package, because ComponentName rejects a null one. The id
        // returned is the binder's own.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(intent.getPackage(), binder.getClass().getName()), binder);
        return binder.id;
    }
}
