package xhome.xsolution.de.xhome_android.Discovery;

import java.net.InetAddress;

/**
 * Wire format is "tag epoch body", separated by single spaces; toString writes the same form the
 * parsing constructor reads.
 */
public class Message {
    private String tag;         // message tag. This can be any random string.
    private String message;     // message body.
    private long epoch = 0;     // Epoch time (in seconds).
    private InetAddress ip;     // IP Address from where the message was sent. Only used on incoming messages..

    public Message(String tag, String message, InetAddress ip, long epoch){
        this.tag = tag;
        this.message = message;
        this.epoch = epoch;
        this.ip = ip;
    }

    public Message(String message, InetAddress ip) throws IllegalArgumentException {
        // tries to parse a string possibly containing a previously created message.
        String[] fields = message.split(" ");

        // At least a tag, an epoch and one body word are needed, so "t 5" is rejected.
        if(fields.length<3){
            throw new IllegalArgumentException();
        }

        this.tag = fields[0];
        // The epoch must be a decimal that fits in an int, or NumberFormatException is thrown,
        // which is itself an IllegalArgumentException.
        this.epoch = Integer.parseInt(fields[1]);
        this.ip = ip;

        String msgBuff="";
        // Rejoins the body words with single spaces, e.g. "t 100 hello world" gives body "hello
        // world". Trailing spaces are dropped by split.
        for(int i=2;i<fields.length;i++){
            msgBuff = msgBuff.concat(fields[i] + " ");
        }

        // At least one word was appended, so the buffer always ends in a space and the cut is
        // never negative.
        this.message = msgBuff.substring(0,msgBuff.length()-1); // remove last space character.
    }

    public Message(String message) throws IllegalArgumentException{
        // calls parsing constructor with ip = null
        this(message, (InetAddress) null);
    }

    public Message(String tag, String message){
        this(tag, message, null);
    }

    public Message(String tag, String message, InetAddress ip){
        // calls main constructor with current system time in epoch seconds.
        this(tag, message, ip, System.currentTimeMillis()/1000);
    }

    public String getTag(){
        return this.tag;
    }

    public String getMessage(){
        return this.message;
    }

    public long getEpochTime(){
        return this.epoch;
    }

    public InetAddress getSrcIp(){ return this.ip; }

    public String toString(){
        return this.tag + " " + this.epoch + " " + this.message;
    }
}
