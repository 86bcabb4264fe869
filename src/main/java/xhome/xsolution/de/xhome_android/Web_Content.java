/*
 * Shows the server's web interface full screen in a WebView. onCreate asks Firebase for the
 * instance id and waits for that task to complete, successfully or not. It then reads the extras
 * that MainActivity's connect put in the intent, builds the server URL with the push token and
 * device details as query parameters, and loads it.
 */
package xhome.xsolution.de.xhome_android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class Web_Content extends Activity {

    final Activity activity = this;


    private  String server_url = "";
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.web_content);


        // Everything below runs in the completion callback, so the WebView stays empty until
        // Firebase answers.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        Intent intent = getIntent();

                        String host = intent.getStringExtra(MainActivity.Host);
                        String port = intent.getStringExtra(MainActivity.Port);
                        String wsport = intent.getStringExtra(MainActivity.WsPort);
                        String servername = intent.getStringExtra(MainActivity.Servername);
                        String client_id  = intent.getStringExtra(MainActivity.client_id);
                        String client_name;
                        String client_noti_id = "-1" ;

                        // Encoded so it can go into the query string; the colons of a MAC address
                        // become %3A.
                        client_id = Uri.encode(client_id, "utf-8");

                        Log.d("XhomeEvo", host);
                        Log.d("XhomeEvo", port);
                        Log.d("XhomeEvo", wsport);
                        Log.d("XhomeEvo", servername);

                        // getResult is only read on success; otherwise client_noti_id stays "-1".
                        if (task.isSuccessful())
                            client_noti_id = task.getResult().getToken();


                        client_noti_id = Uri.encode(client_noti_id, "utf-8");
                        client_name =  Build.MODEL;
                        client_name = Uri.encode(client_name, "utf-8");

                        Log.d("Web_Content", "Refreshed token: " + client_noti_id);
                        Log.d("Web_Content", "device_name: " + client_name);


                        Web_Content.this.server_url = "http://"+host+":"+port+"?ws_port="+wsport +"&client_type=android&client_noti_id="+client_noti_id+"&client_name="+client_name+"&client_id="+client_id;

                        Log.d("server_url", Web_Content.this.server_url);

                        Web_Content.this.webView = findViewById(R.id.webview);

                        Web_Content.this.webView.getSettings().setJavaScriptEnabled(true);

                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing it to a browser.
                        Web_Content.this.webView.setWebViewClient(new WebViewClient());

                        Web_Content.this.webView.setWebChromeClient(new WebChromeClient());

                        WebSettings webSettings = Web_Content.this.webView.getSettings();
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setJavaScriptEnabled(true);
                        // File URL access stays off, while JavaScript and DOM storage stay on for
                        // the web interface.
                        webSettings.setAllowFileAccess(false);
                        webSettings.setAllowFileAccessFromFileURLs(false);
                        webSettings.setAllowUniversalAccessFromFileURLs(false);
                        webSettings.setAllowContentAccess(true);
                        webSettings.setLoadsImagesAutomatically(true);

                        Web_Content.this.webView.loadUrl(Web_Content.this.server_url);


                    }
                });
    }



}
