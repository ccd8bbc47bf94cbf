package com.jalmeto.cadrage.viewfinder.util;

import android.content.Context;
import android.content.Intent;

import com.jalmeto.cadrage.R;

/**
 * Util class which helps to write an email. The class must be called with an Android context 
 * and an Int-Parameter, which should be one of the MESSAGTYP's.
 * It takes care of the adresse, subject and predefined message. With the method getIntent, an Intent
 * can be obtained which can be used to start the applaction.
 *
 */
public class MailWriterHelper {
	public static final int MESSAGARTYP_FEEDBACK=1;
	public static final int MESSAGARTYP_BUGREPORT=2;
	private String address="";
	private String subject="";
	private String msg="";
	public static final String FEEDBACK_ADRESS="support@examplesoft.example";
	public static final String BUGREPORT_ADRESS="bugreport@examplesoft.example";
	/**
	 * Constructor
	 * @param con Android Context
	 * @param messagartyp On of the MESSAGTYP's
	 * @param devicemodell Model of the device
	 * @param androidversion Version of the Android on the device
	 */
	public MailWriterHelper(Context con,int messagartyp,String devicemodell,String androidversion)
	{
		// Any type other than the two constants leaves address, subject and message as empty
		// strings, so the intent then has no real recipient.
		if(messagartyp==MESSAGARTYP_FEEDBACK)
		{
			this.address=FEEDBACK_ADRESS;
			this.subject=con.getString(R.string.mail_feedback_subject);
			// The body starts with the device model and the Android version, each on its own line,
			// and a blank line before the text that follows.
			this.msg=con.getString(R.string.mail_feedback_device)+devicemodell+"\n";
			this.msg=this.msg+con.getString(R.string.mail_feedback_androidversion)+androidversion+"\n\n";
			this.msg=this.msg+con.getString(R.string.mail_feedback_msg);
		}
		if(messagartyp==MESSAGARTYP_BUGREPORT)
		{
			this.address=BUGREPORT_ADRESS;
			// Unlike the feedback branch, the bug report subject and greeting are fixed English
			// strings and do not follow the device language.
			this.subject="Examplesoft-Viewfinder:Bugreport";
			this.msg=con.getString(R.string.mail_feedback_device)+devicemodell+"\n";
			this.msg=this.msg+con.getString(R.string.mail_feedback_androidversion)+androidversion+"\n\n";
			this.msg=this.msg+"Hello Examplesoft Team!\n\nI want to report a bug:\n";
			this.msg=this.msg+"Bug description:\n";
		}
	}
	/**
	 * Gets the intent which one can use to start the applications
	 * @return The intent
	 */
	public Intent getIntent()
	{
		Intent intent=null; 
		intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("plain/text");
	    // EXTRA_EMAIL expects an array of recipients; here it always holds exactly one.
	    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {address});
	    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject );
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
	    return intent;
	}
}
