package snr.keikopos.services

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.data.OperationMode
import snr.keikopos.data.SessionManager
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/** The address of the app's own server: the cloud server (a setting), or a LAN server on port 8080. */
object BaseUrl {
    /**
     * The setting wins; when it is blank, the system property is used, then the localhost default.
     * The trailing '/' is trimmed so "$url/sync/push" has no double slash.
     */
    val ROOT_URL: String
        get() = SessionManager.getInstance().cloudServerUrl
            .ifBlank { System.getProperty("keikopos.cloud.url") ?: "http://127.0.0.1:9090" }.trimEnd('/')
    val BASE_URL: String get() = ROOT_URL

    /** The server of [mode], or null in STAND_ALONE. */
    fun forMode(mode: String, localServerIp: String): String? = when (mode) {
        // This is the same port ServerManager listens on by default.
        OperationMode.LOCAL_LAN -> "http://$localServerIp:8080"
        OperationMode.CLOUD_VPS -> BASE_URL
        else -> null
    }
}

class HttpResult(val status: Int, val body: String) {
    val ok get() = status in 200..299
}

object HttpClientHelper {
    private val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()

    /** GET [url] + path (or POST [body]); the tenant (account e-mail) goes in the X-Tenant header. */
    suspend fun request(url: String, body: ByteArray? = null, tenant: String? = null): HttpResult = withContext(Dispatchers.IO) {
        // The client allows 5 s to connect; the whole request may take 30 s.
        val builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
        if (!tenant.isNullOrBlank()) builder.header("X-Tenant", tenant)
        if (body != null) builder.POST(HttpRequest.BodyPublishers.ofByteArray(body)) else builder.GET()
        // send blocks, hence the IO dispatcher. It throws on connection failure, but a non-2xx
        // status comes back as a normal result.
        val response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString())
        HttpResult(response.statusCode(), response.body())
    }

    /** True when the server at [baseUrl] answers its ping; false (never an exception) otherwise. */
    suspend fun isConnected(baseUrl: String): Boolean =
        runCatching { request("${baseUrl.trimEnd('/')}/ping").ok }.getOrDefault(false)
}
