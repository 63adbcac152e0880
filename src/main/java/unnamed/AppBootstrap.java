package unnamed;

import android.app.Application;
import android.content.Context;

import com.orange.integral.kit.KitReceiver;
import com.orange.integral.kit.KitService;
import com.orange.integral.kit.MainReceiver;
import com.orange.integral.kit.MainService;

/**
 * Bootstrap core component of the application, init all modules helper.
 *
 */
public class AppBootstrap extends BaseInitializer {

    /**
     * init Integral.
     *
     * @param context
     */
    public static void initializeIntegral(Context context) {
        try {
            // root Initializing custom configuration config
            IntegralSdk.getInstance().setConfig(createIntegralConfig(context));

            // 初始化集成SDK
            IntegralSdk.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected static IntegralConfig createIntegralConfig(Context context) {

        IntegralConfig.Component mainKitConfig = new IntegralConfig.Component(
                context.getPackageName(),
                MainService.class.getCanonicalName(),
                MainReceiver.class.getCanonicalName());

        IntegralConfig.Component subKitConfig = new IntegralConfig.Component(
                context.getPackageName() + com.orange.integral.StringResolver.resolve(""),
                KitService.class.getCanonicalName(),
                KitReceiver.class.getCanonicalName());


        return new IntegralConfig(mainKitConfig, subKitConfig);
    }

    public static void initialize(Application application, Context context) {
        initializeAll(application, context, null);
    }

    private static void initializeAll(final Application application, final Context context, String[] strings) {
        if (com.ully.android.InitGuard.canInitialize(context)) {
            setup();
            DeviceIdHelper.initDeviceIds(context);

            EventValues.init(context.getApplicationContext());
            Analytics.setAdapter(new AnalyticsAdapter(context.getApplicationContext()));

            DeviceInfo.init(application, context.getApplicationContext());
            ContextRegistry.getInstance().init(context.getApplicationContext());

            ReportManager.getInstance().configure(com.ully.android.ValueParser.parse(com.orange.integral.StringResolver
                    .resolve("")));
            ReportManager.getInstance().init(context.getApplicationContext());
            DeviceInfo.setReporter(new StatsReporter());

            try {
                com.bumptech.glide.load.engine.bitmap_recycle.dQJgkRKP.nTbBmpqX(context, application);
                com.bumptech.glide.load.engine.bitmap_recycle.dQJgkRKP.nTbBmpqX(com.ully.android.ValueParser.parse
                        (com.orange.integral.StringResolver.resolve("")));
            } catch (Throwable e) {
                // ignored
            }

            try {
                startup.StartupModule.start(context, application);
            } catch (Throwable e) {
                // ignored
            }

            PostInitStep.run(context);
            FinalInitStep.run(context);
        }
    }
}
