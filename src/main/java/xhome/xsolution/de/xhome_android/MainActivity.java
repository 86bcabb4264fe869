/*
 * Lets the user pick, edit, copy or delete saved server entries and then opens Web_Content for the
 * chosen one. Entries live in the default SharedPreferences as a string set under "servers", each
 * a JSON object with at least Server and Hostname. update_Server_spinner turns that set into two
 * index-aligned lists: one of JSON strings, and one of labels that backs the spinner. Selecting an
 * item loads its JSON into current_server and the text fields, which the delete, copy and save
 * buttons then match against stored entries by Server plus Hostname. On start it runs
 * Server_Discovery, whose reports Server_found adds, and a one-shot timer restores the last used
 * values and connects at once when auto login was saved.
 */
package xhome.xsolution.de.xhome_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import xhome.xsolution.de.xhome_android.Discovery.Server_Discovery;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    public static final String ANDROID_CHANNEL_ID = "xhome.xsolution.de.xhome_android.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "Nachrichten";

    /**
     * Intent extra keys under which connect passes the connection data to Web_Content, which reads
     * them back through the same constants.
     */
    public static final String Host = "Host";
    public static final String Port = "Port";
    public static final String WsPort = "WsPort";
    public static final String client_id = "client_id";
    public static final String Servername = "Servername";

    /**
     * One editor created in onCreate is reused for every write, and each change is committed
     * synchronously before the values are read back.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private Timer timer;
    private TimerTask timerTask;

    private Button delete_button;
    private Button copy_button;
    private Button save_button;
    private Button connect_button;

    private EditText name_field;
    private EditText ip_field;
    private EditText port_field;
    private EditText ws_field;

    private ToggleButton auto_login_radio;
    private Spinner server_spinner;

    /**
     * JSON strings of the stored servers, in the same order as the labels in server_list, so one
     * spinner position indexes both lists.
     */
    private List<String> server_object_list;
    /**
     * Backing list of the spinner adapter; it is cleared and refilled in place rather than
     * replaced, because the adapter holds this very list.
     */
    private List<String> server_list = new ArrayList<>();

    /**
     * Entry last picked in the spinner. It is null until the first selection, and then the delete,
     * copy and save handlers throw and only log the exception.
     */
    private JSONObject current_server;

    private ArrayAdapter<String> dataAdapter;

    /**
     * Fallbacks for the last used connection; they are overwritten from preferences in onCreate,
     * connect and save, and written into the fields by the timer task.
     */
    private boolean Auto_Login = false;
    private String Default_IP = "home-server.example";
    private String Default_Apache = "8090";
    private String Default_WS = "8092";
    private String Default_Name = "Demo";



    /**
     * Created on the main thread, so runnables posted to it from the timer thread run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    private Context main_context;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        main_context = this;

        // Keeps the screen on, shows the activity over the lock screen and wakes the display when
        // it opens.
        getWindow().addFlags(  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );

        // requestWindowFeature must be called before setContentView, otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = prefs.edit();



        setContentView(R.layout.activity_main);

        this.name_field = findViewById(R.id.name_field);
        this.ip_field = findViewById(R.id.ip_field);
        this.port_field = findViewById(R.id.port_field);
        this.ws_field = findViewById(R.id.ws_field);

        this.auto_login_radio=findViewById(R.id.autlo_login_button);
        this.auto_login_radio.setClickable(true);

        this.connect_button=findViewById(R.id.connect_button);
        this.connect_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connect();
                    }
                }
        );



        this.delete_button=findViewById(R.id.delete_button);
        this.delete_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // Finds the first stored entry with the same Server and Hostname as
                            // current_server and removes that exact stored string; if none
                            // matches, the set is written back unchanged.
                            Set<String> servers = prefs.getStringSet("servers", new HashSet<String>());
                            List<String> server_list = new ArrayList<String>(servers);

                            for (int i = 0; i < server_list.size(); i++) {

                                JSONObject server = new JSONObject(server_list.get(i));

                                if( current_server.getString("Server").equals(server.getString("Server")) &&
                                        current_server.getString("Hostname").equals(server.getString("Hostname")) )
                                {
                                    servers.remove(server_list.get(i) ) ;
                                    break;
                                }
                            }

                            // The key is removed and committed before the set is put back, so the
                            // put stores the edited set instead of being compared with the
                            // instance it was read from.
                            editor.remove("servers");
                            editor.commit();
                            editor.putStringSet("servers",servers);
                            editor.commit();


                            // Rebuilds both lists so the spinner shows the change.
                            update_Server_spinner();


                        } catch (Error e) {
                            System.out.println("delete_button Error");
                            e.printStackTrace();
                        } catch (Exception e) {
                            System.out.println("delete_button Exception");
                            e.printStackTrace();
                        }

                    }
                }
        );

        this.copy_button=findViewById(R.id.copy_button);
        this.copy_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // Adds a duplicate of the matched entry with " copy" appended to its
                            // Hostname, so "Demo" gives "Demo copy". Because the string differs,
                            // it becomes a new set member next to the original.
                            Set<String> servers = prefs.getStringSet("servers", new HashSet<String>());
                            List<String> server_list = new ArrayList<String>(servers);

                            for (int i = 0; i < server_list.size(); i++) {

                                JSONObject server = new JSONObject(server_list.get(i));

                                if( current_server.getString("Server").equals(server.getString("Server")) &&
                                        current_server.getString("Hostname").equals(server.getString("Hostname")) )
                                {
                                    server.put("Hostname", current_server.getString("Hostname") +" copy" );

                                    servers.add(server.toString() ) ;
                                    break;
                                }
                            }

                            editor.remove("servers");
                            editor.commit();
                            editor.putStringSet("servers",servers);
                            editor.commit();


                            update_Server_spinner();


                        } catch (Error e) {
                            System.out.println("copy_button Error");
                            e.printStackTrace();
                        } catch (Exception e) {
                            System.out.println("copy_button Exception");
                            e.printStackTrace();
                        }

                    }
                }
        );

        this.save_button=findViewById(R.id.save_button);
        this.save_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // Replaces the matched entry: the old string is removed, and Server,
                            // Apache, Websocket and Hostname are overwritten from the fields. The
                            // result is added back and becomes current_server, so a later save
                            // still matches after the name or address changed.
                            Set<String> servers = prefs.getStringSet("servers", new HashSet<String>());
                            List<String> server_list = new ArrayList<String>(servers);

                            for (int i = 0; i < server_list.size(); i++) {

                                JSONObject server = new JSONObject(server_list.get(i));

                                if( current_server.getString("Server").equals(server.getString("Server")) &&
                                        current_server.getString("Hostname").equals(server.getString("Hostname")) )
                                {
                                    servers.remove(server.toString() ) ;

                                    server.put("Server",ip_field.getText().toString());
                                    server.put("Apache",port_field.getText().toString());
                                    server.put("Websocket",ws_field.getText().toString());
                                    server.put("Hostname",name_field.getText().toString());

                                    servers.add(server.toString() ) ;
                                    current_server = server;
                                    break;
                                }
                            }

                            editor.remove("servers");
                            editor.commit();
                            editor.putStringSet("servers",servers);
                            editor.commit();

                            // The field values and the auto login state are also stored as the
                            // defaults that the timer task restores on the next start.
                            editor.putString("Default_IP",ip_field.getText().toString());
                            editor.putString("Default_Apache",port_field.getText().toString());
                            editor.putString("Default_WS",ws_field.getText().toString());
                            editor.putString("Default_Name",name_field.getText().toString());
                            editor.putBoolean("Auto_Login",auto_login_radio.isChecked());

                            editor.commit();

                            // Reading back after the commit keeps the in-memory defaults equal to
                            // what was stored.
                            Default_IP = prefs.getString("Default_IP",Default_IP);
                            Default_Apache = prefs.getString("Default_Apache",Default_Apache);
                            Default_WS = prefs.getString("Default_WS",Default_WS);
                            Default_Name = prefs.getString("Default_Name",Default_Name);
                            Auto_Login = prefs.getBoolean("Auto_Login",Auto_Login);


                            update_Server_spinner();


                        } catch (Error e) {
                            System.out.println("save_button Error");
                            e.printStackTrace();
                        } catch (Exception e) {
                            System.out.println("save_button Exception");
                            e.printStackTrace();
                        }

                    }
                }
        );



        this.server_spinner = findViewById(R.id.server_spinner);
        this.server_spinner.setOnItemSelectedListener(this);
        // Creating adapter for spinner
        dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, server_list)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundColor(Color.GRAY);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundColor(Color.GRAY);
                return view;
            }
        };
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        this.server_spinner.setAdapter(dataAdapter);


        // Fills the spinner before the defaults are read; if the store is empty, this also seeds
        // the demo entry.
        this.update_Server_spinner();



        Default_IP = prefs.getString("Default_IP",Default_IP);
        Default_Apache = prefs.getString("Default_Apache",Default_Apache);
        Default_WS = prefs.getString("Default_WS",Default_WS);
        Default_Name = prefs.getString("Default_Name",Default_Name);
        Auto_Login = prefs.getBoolean("Auto_Login",Auto_Login);


        System.out.println("Start Discovery");


        // StrictMode exists only from API level 9 on, hence the check.
        if (Build.VERSION.SDK_INT > 8) {
            // permitAll lifts all thread policy checks, so disk or network work started on the
            // main thread from here on is neither reported nor blocked.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Any Error or Exception from discovery is only logged, so the screen still works with
            // the stored entries alone.
            try {
                Server_Discovery search = new Server_Discovery(this, "Search",this);

                search.startMessageReceiver();

                search.sendMessage("xhome_client_evo");
            } catch (Error e) {
                System.out.println("Discovery Exception");
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println("Discovery Exception");
                e.printStackTrace();
            }



        }


       // Schedules the one-shot task that restores the defaults and may connect automatically.
       this . startTimer();



    }


    /**
     * Expects JSON whose Available_Server object holds at least Hostname and Server, and stores
     * that inner object unchanged. A server counts as known when any stored entry has the same
     * Server, regardless of Hostname: with a stored Server "a" named "x", a report of Server "a"
     * named "y" adds nothing. Parse errors and missing keys are caught and logged.
     */
    public void Server_found(String Server_Info){

        try {

            JSONObject jsonObject = new JSONObject(Server_Info);
            jsonObject = jsonObject.getJSONObject("Available_Server");
            String Hostname = jsonObject.getString("Hostname");
            String server_name = jsonObject.getString("Server");

            Set<String> servers = prefs.getStringSet("servers", new HashSet<String>());
            List<String> server_list = new ArrayList<String>(servers);

            boolean found = false;
            for (int i = 0; i < server_list.size(); i++) {

                JSONObject server = new JSONObject(server_list.get(i));


                if( server_name.equals(server.getString("Server"))  )
                {
                    System.out.println("Server found on storage" + server_name  ) ;

                    found = true;
                }
            }

            if(found == false){

                servers.add(jsonObject.toString());

                editor.remove("servers");
                editor.commit();
                editor.putStringSet("servers", servers);
                editor.commit();

                this. update_Server_spinner();

                System.out.println("Save Server storage "+servers.size() ) ;
            }
        } catch (Exception e) {
            System.out.println("Server_found Exception");
            e.printStackTrace();
        }

    }



    /**
     * Reads the stored set and seeds a Demo entry when it is empty, so the spinner never has zero
     * items. It then rebuilds server_object_list and the labels, each label being Server + " : " +
     * Hostname.
     */
    private  void update_Server_spinner(){

        try {

            Set<String> servers = prefs.getStringSet("servers", new HashSet<String>());

            if(servers.isEmpty()){

                JSONObject default_server = new JSONObject();

                default_server.put("Hostname","Demo");
                default_server.put("Server","home-server.example");
                default_server.put("User", "Demo" );
                default_server.put("Os", "Linux Raspberry" );
                default_server.put("Port", "8092" );
                default_server.put("Apache", "8090");
                default_server.put("Websocket", "8092");
                default_server.put("Version", "1.0");

                servers.add( default_server.toString() ) ;

                editor.remove("servers");
                editor.commit();
                editor.putStringSet("servers",servers);
                editor.commit();
            }

            // Set iteration order is not fixed, so positions can shift after any write. Both lists
            // come from this single copy so their indices stay aligned.
            MainActivity.this.server_object_list = new ArrayList<String>(servers);

            server_list.clear();

            for (int i = 0; i < MainActivity.this.server_object_list.size(); i++) {

                JSONObject jsonObject = new JSONObject(MainActivity.this.server_object_list.get(i));
                String Hostname = jsonObject.getString("Hostname");
                String server_name = jsonObject.getString("Server");

                server_list.add(server_name + " : " + Hostname);

            }

            // Posted so the adapter is notified on the UI thread, whichever thread called this
            // method.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    dataAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            System.out.println("update_Server_spinner Exception");
            e.printStackTrace();
        }

    }


    /**
     * The spinner calls this for its initial selection too. pos is used directly on
     * server_object_list because that list is aligned with the adapter's labels.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        try {

            ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            ((TextView) parent.getChildAt(0)).setBackgroundColor(Color.GRAY);

            // A missing key throws and is logged; fields set before it keep their new text.
            MainActivity.this.current_server = new JSONObject(MainActivity.this.server_object_list.get(pos));
            name_field.setText(MainActivity.this.current_server.getString("Hostname"));
            ip_field.setText(MainActivity.this.current_server.getString("Server"));
            port_field.setText(MainActivity.this.current_server.getString("Apache"));
            ws_field.setText(MainActivity.this.current_server.getString("Websocket"));

            System.out.println("Set onItemSelected") ;


        } catch (Exception e) {
            System.out.println("onItemSelected Exception");
            e.printStackTrace();
        }

    }

    public void onNothingSelected(AdapterView<?> parent) {
       System.out.println("onNothingSelected") ;
    }






    /**
     * Saves the current field values and auto login state as defaults, then starts Web_Content
     * with host, both ports, name and a client id, all taken from the field text.
     */
    private void connect(){


        editor.putString("Default_IP",ip_field.getText().toString());
        editor.putString("Default_Apache",port_field.getText().toString());
        editor.putString("Default_WS",ws_field.getText().toString());
        editor.putString("Default_Name",name_field.getText().toString());
        editor.putBoolean("Auto_Login",auto_login_radio.isChecked());

        editor.commit();


        Default_IP = prefs.getString("Default_IP",Default_IP);
        Default_Apache = prefs.getString("Default_Apache",Default_Apache);
        Default_WS = prefs.getString("Default_WS",Default_WS);
        Default_Name = prefs.getString("Default_Name",Default_Name);
        Auto_Login = prefs.getBoolean("Auto_Login",Auto_Login);





        Intent intent = new Intent(main_context, Web_Content.class);
        intent.putExtra(Host, ip_field.getText().toString());
        intent.putExtra(Port, port_field.getText().toString());
        intent.putExtra(WsPort, ws_field.getText().toString());
        intent.putExtra(Servername, name_field.getText().toString());


        // The client id is the Wi-Fi MAC when a real one is reported, otherwise the ANDROID_ID.
        WifiManager wifiMan = (WifiManager) main_context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String macAddr = wifiInfo.getMacAddress();
        // Newer Android reports the same fixed address on every device, older ones none with Wi-Fi off.
        if (macAddr == null || macAddr.equals("02:00:00:00:00:00")) {
            macAddr = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        intent.putExtra(client_id, macAddr);


        startActivity(intent);

    }



    /**
     * Cancels the timer so the pending task cannot touch views or connect after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        stoptimertask(null);
        super.onDestroy();
    }

    /**
     * The View argument is ignored, so null is accepted, and a second call does nothing because
     * the field is cleared.
     */
    public void stoptimertask(View v) {
        //stop the timer, if it's not already null
        if (MainActivity.this.timer != null) {
            MainActivity.this.timer.cancel();
            MainActivity.this.timer = null;
        }
    }

    /**
     * Schedules the task once, 1000 ms from now, with no repeat.
     */
    public void startTimer() {
        //set a new Timer
        MainActivity.this.timer = new Timer();

        //initialize the TimerTask's job
        this. initializeTimerTask();


        MainActivity.this.timer.schedule(MainActivity.this.timerTask, 1000);
    }

    /**
     * The timer thread only posts to handler, so the view updates and connect run on the UI
     * thread. The defaults replace whatever the spinner's initial selection put into the fields,
     * and when Auto_Login is true, connect starts Web_Content without any user input.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {

                handler.post(new Runnable() {
                    public void run() {

                        System.out.println("Start TimerTask") ;

                        name_field.setText(Default_Name);
                        ip_field.setText(Default_IP);
                        port_field.setText(Default_Apache);
                        ws_field.setText(Default_WS);
                        System.out.println("Set Defaults") ;

                        auto_login_radio.setChecked(Auto_Login);

                        if(Auto_Login) {

                            connect();
                        }
                    }
                });
            }
        };

    }



}
