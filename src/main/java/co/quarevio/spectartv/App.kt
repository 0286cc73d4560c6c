/*
 * Builds the app's Koin dependency graph when the application starts. It holds one MiddlewareApi
 * made by Retrofit, the shared preferences, both repositories, the player helper and the screens'
 * view models. Each single is created on its first lookup and then shared, while each viewModel
 * entry gives one instance per owning screen. The API's HTTP client reads the session token from
 * UserRepository on every request, so logging in or out changes the header without rebuilding the
 * client.
 */
package co.quarevio.spectartv

import android.app.Application
import android.content.Context
import co.quarevio.spectartv.data.api.MiddlewareApi
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.player.ExoPlayerUtil
import co.quarevio.spectartv.ui.activities.MainActivityViewModel
import co.quarevio.spectartv.ui.activities.PlayerViewModel
import co.quarevio.spectartv.ui.live.LiveTvViewModel
import co.quarevio.spectartv.ui.onboarding.OnBoardingViewModel
import co.quarevio.spectartv.ui.program_details.ProgramDetailsViewModel
import co.quarevio.spectartv.ui.settings.SettingsViewModel
import co.quarevio.spectartv.ui.showall.ShowAllViewModel
import co.quarevio.spectartv.ui.splash.SplashViewModel
import co.quarevio.spectartv.ui.vod.VodViewModel
import co.quarevio.spectartv.utils.JsonUtil
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // One base URL serves both Retrofit and UserRepository, which builds image URLs from it.
        val baseUrl = getString(R.string.base_url)
        // Robolectric makes a new Application per test: drop the previous Koin first.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(module {
                single {
                    // UserRepository is looked up inside the interceptor, at request time, because
                    // UserRepository is itself built from this MiddlewareApi. Asking for it while
                    // the api is still being created would loop between the two definitions. With
                    // no stored token, as before login or after logout, the request goes out
                    // unchanged.
                    val client = OkHttpClient.Builder().addInterceptor { chain ->
                        val token = get<UserRepository>().getUserProfileData()?.sessionToken
                        val request = chain.request()
                        chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", token).build())
                    }.build()
                    Retrofit.Builder().baseUrl(baseUrl).client(client)
                        .addConverterFactory(MoshiConverterFactory.create(JsonUtil.moshi))
                        .build().create(MiddlewareApi::class.java)
                }
                // This private file holds the device uuid and the stored profile that
                // UserRepository reads and writes.
                single { getSharedPreferences("spectartv", Context.MODE_PRIVATE) }
                single { UserRepository(get(), get(), baseUrl) }
                single { ConfigRepository(get()) }
                single { ExoPlayerUtil(androidContext()) }
                viewModel { MainActivityViewModel(get()) }
                viewModel { SplashViewModel(get()) }
                viewModel { OnBoardingViewModel(get()) }
                viewModel { LiveTvViewModel(get()) }
                viewModel { ProgramDetailsViewModel(get()) }
                viewModel { SettingsViewModel(get()) }
                viewModel { VodViewModel(get()) }
                viewModel { ShowAllViewModel(get()) }
                viewModel { PlayerViewModel(get()) }
            })
        }
    }
}
