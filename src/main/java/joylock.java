/*
 * Password-gates a page from inside an applet: init reads pipe-separated applet parameters,
 * decodes each user's credentials and target with decript, and lays out a fixed login form.
 * handleEvent sends Enter or the Login button to clickLoginButton, which checks the typed pair
 * against the decoded arrays and asks the browser to show that user's page, or a fallback page
 * after repeated failures. The registered flag, set once in init, decides whether the form is
 * built at all; when it is false, paint draws a notice instead and a mouse click opens the
 * registration page.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class joylock extends Applet {
    Label lUsername;		// to write "Username:"
    Label lPassword;		// to write "Password:"
    TextArea textArea;		// to write pre-login message
    Button loginButton;		// Login button
    TextField ePassword;	// to input password
    TextField eUsername;	// to input username
   
    int numUsers;			// number of users
    /**
     * Counts failures since the last reset; it returns to zero only when a failure with the
     * counter at 2 triggers the fallback page.
     */
    int numWrongPass;		// number of times user type wrong username/password

    String loginText;		// text to show after login successfully
    String linkURL;			// URL to link after login successfully
    String linkFrame;		// Frame to link after login successfully
    String preLoginMessage;	// message to show before login

    String reLinkURL;		// URL to link after wrong password 3 times
    String reLinkFrame;		// Frame to link after wrong password 3 times

    /**
     * These four arrays are parallel, with entry i decoded from the applet parameter named i; they
     * stay null when registered is false.
     */
    String[] username;		// username of each user					
    String[] password;		// password of each user
    String[] urls;			// each user's url to link after login
    String[] frames;		// each user's frame to link after login

    /**
     * Gives each lowercase letter its position in the 26-character key that decript reads.
     */
    String alphabet = "abcdefghijklmnopqrstuvwxyz";

    Color textColor;
    Color bkColor;

    /**
     * Set once in init; when false, init builds no components and reads only the first two GENERAL
     * tokens.
     */
    boolean registered=false;

    public void init() {
	super.init();
	
	// Fields start at x=72, so this width leaves the same 8-pixel right margin as the left one.
	int fieldWidth=size().width-80;

	// GENERAL holds, in order: user count, registration flag, background and text colour, link
	// URL, link frame, login text, pre-login message, retry URL and retry frame. The tokenizer
	// merges consecutive "|" characters, so no field can be empty, and the code treats a single
	// space as "no value".
	StringTokenizer st=new StringTokenizer(getParameter("GENERAL"),"|",false);
	    
	numUsers=Integer.parseInt(st.nextToken());
	// Only the value 11 sets the flag here; otherwise a page loaded from a file: URL also counts
	// as registered.
	if (Integer.parseInt(st.nextToken())==11)
		    registered=true;
	
	else
	  if (this.getDocumentBase().toString().startsWith("file"))
		registered = true;
	    
	if (registered) {
	    // Colours are hexadecimal RGB, so "FFFFFF" gives white.
	    bkColor=new Color(Integer.parseInt(st.nextToken(), 16));
	    textColor=new Color(Integer.parseInt(st.nextToken(), 16));
	    
	    linkURL=st.nextToken();
	    // A single space means no default link, so the placeholder is kept as is instead of being
	    // decoded.
	    if (!linkURL.equalsIgnoreCase(" "))
		decript(linkURL,0,0,0,0,0,false);

	    linkFrame=st.nextToken();
	    loginText=st.nextToken();
	    preLoginMessage=st.nextToken();
	    reLinkURL=st.nextToken();
	    reLinkFrame=st.nextToken();
		    
	    username=new String[numUsers];
	    password=new String[numUsers];
	    urls=new String[numUsers];
	    frames=new String[numUsers];
		    
	    int lenUser, lenPass;
	    int lenUrl, lenFrame;
		    
	    for (int i=0; i<numUsers; i++) {
		// Each user parameter is "userLen|passLen|urlLen|frameLen|encoded", where the lengths tell
		// decript where to split the decoded text.
		st=new StringTokenizer(getParameter(Integer.toString(i)),"|",false);
		lenUser=Integer.parseInt(st.nextToken());
		lenPass=Integer.parseInt(st.nextToken());
		lenUrl=Integer.parseInt(st.nextToken());
		lenFrame=Integer.parseInt(st.nextToken());
		decript(st.nextToken(), i, lenUser, lenPass, lenUrl, lenFrame, true);
	    }
		    
	    setBackground(bkColor);
	    // With no layout manager, every component is placed by the reshape calls below, measured
	    // from the bottom edge.
	    setLayout(null);
		    
	    loginButton = new Button();
	    loginButton.setLabel("Login");
	    // The rows sit 88, 60 and 30 pixels above the bottom; for a height of 200 that puts the
	    // username at y=112, the password at y=140 and the button at y=170.
	    loginButton.reshape(8, this.size().height-30, this.size().width-16, 24);
	    loginButton.setBackground(Color.lightGray);
	    this.add(loginButton);
		    
	    lUsername = new Label("Username:");
	    lUsername.reshape(8, this.size().height-88, 64, 24);
	    lUsername.setForeground(textColor);
	    this.add(lUsername);
		    
	    lPassword = new Label("Password:");
	    lPassword.reshape(8, this.size().height-60, 64, 24);
	    lPassword.setForeground(textColor);
	    this.add(lPassword);
		    
	    eUsername = new TextField();
	    eUsername.reshape(72, this.size().height-88, fieldWidth, 24);
	    eUsername.setBackground(Color.white);
	    this.add(eUsername);
		    
		ePassword = new TextField();
		ePassword.setEchoCharacter('*');
	    ePassword.reshape(72, this.size().height-60, fieldWidth, 24);
	    ePassword.setBackground(Color.white);
	    this.add(ePassword);
		    
	    textArea = new TextArea(preLoginMessage);
	    // Height minus 98 stops the message box 4 pixels above the username row.
	    textArea.reshape(8, 6, this.size().width-16, this.size().height-98);
	    textArea.setBackground(Color.white);
	    textArea.setEditable(false);
	    this.add(textArea);
		    
	}
    }

    public void paint(Graphics g){
	if (!registered) {
	    g.drawString("You have the unregistered", 0, 10);
	    g.drawString("version of this program", 0, 20);
	    g.drawString("You need the registered version", 0, 30);
	    g.drawString("for this Applet to work on the internet", 0, 40);
	    g.drawString("Click HERE for registration instructions", 0, 50);
	}
    }

    void clickLoginButton(Event ev) {
	// Each user is checked in turn; the first match navigates and returns, so a mismatch on the
	// last index means no user matched. With zero users the loop does nothing.
	for (int i=0; i<numUsers; i++){
	    // Both comparisons ignore case, so typing "BOB" matches a stored "bob".
	    if (username[i].equalsIgnoreCase(eUsername.getText())
		&& password[i].equalsIgnoreCase(ePassword.getText())) {
				
		try
		{
		URL url;
		String frame;

		// An empty per-user URL or frame falls back to the shared link URL and frame from GENERAL.
		if (!urls[i].equalsIgnoreCase(""))
		    url=new URL(getDocumentBase(),urls[i]);
		else
		    url=new URL(getDocumentBase(),linkURL);

		if (!frames[i].equalsIgnoreCase(""))
		    frame=frames[i];
		else
		    frame=linkFrame;

		// A null or single-space frame opens the page in the current window rather than in a named
		// frame.
		if ((frame==null)||(frame.equalsIgnoreCase(" ")))
		    getAppletContext().showDocument(url); 
		else
		    getAppletContext().showDocument(url,frame);
		textArea.setText(loginText);
	    } catch (MalformedURLException f) {
		textArea.setText(f.getMessage());
	    }

		return;

	    } else if (i==numUsers-1) {
		eUsername.setText("");
		ePassword.setText("");
		textArea.setText("Incorrect Username or Password.");
				
		// The counter is checked before it is incremented, so the third failure in a row (counter
		// already 2) redirects and resets it. Without a retry URL, the counter just keeps growing.
		if ((reLinkURL!=null)
		    &&(!reLinkURL.equalsIgnoreCase(" "))
		    &&(numWrongPass==2)) {
					
		    numWrongPass=0;
					
		    try
		      {
			URL url=new URL(getDocumentBase(),reLinkURL);
			if ((reLinkFrame==null)||(reLinkFrame.equalsIgnoreCase(" ")))
			    getAppletContext().showDocument(url); 
			else
			    getAppletContext().showDocument(url,reLinkFrame);
						
		      } catch (MalformedURLException e) {}
		}
				else numWrongPass++;
	    }
	}
    }

    public boolean handleEvent(Event ev) {
	// Enter in either text field and a click on the button both go through the same login check.
	if (((ev.key == Event.ENTER)&&(ev.id==Event.KEY_PRESS))||((ev.target==loginButton) && (ev.id==Event.ACTION_EVENT))) {
	    clickLoginButton(ev);
	    return true;
	}
	else
	    return super.handleEvent(ev);
    }

    public boolean mouseUp(Event ev,int mx,int my) {
	// Once registered, clicks are consumed and do nothing.
	if (!registered)
	    try
	      {
		URL url=new URL(getDocumentBase(),"http://www.registration.example/");
		getAppletContext().showDocument(url);
	      } catch (MalformedURLException f) {}
	
	return true;
    }

    // Decodes a substitution cipher: the first 26 chars are the key, the rest is the message.
    final void decript(String s, int index, int lenUser, int lenPass, int lenUrl, int lenFrame, boolean isUser) {
	String result="";
	// The input must hold at least the 26 key characters; anything after them is the encoded text.
	String keys=s.substring(0,26);
	String message=s.substring(26,s.length());
		
	String[] sub=new String[52];
	for (int j=0; j<52; j++)
	    sub[j]="";

	// Entry k holds the key character at the position of the k-th letter, so with a key starting
	// "zyx", "a" decodes to "z" and "c" to "x".
	sub[0]+=keys.charAt(alphabet.indexOf("a"));
	sub[1]+=keys.charAt(alphabet.indexOf("b"));
	sub[2]+=keys.charAt(alphabet.indexOf("c"));
	sub[3]+=keys.charAt(alphabet.indexOf("d"));
	sub[4]+=keys.charAt(alphabet.indexOf("e"));
	sub[5]+=keys.charAt(alphabet.indexOf("f"));
	sub[6]+=keys.charAt(alphabet.indexOf("g"));
	sub[7]+=keys.charAt(alphabet.indexOf("h"));
	sub[8]+=keys.charAt(alphabet.indexOf("i"));
	sub[9]+=keys.charAt(alphabet.indexOf("j"));
	sub[10]+=keys.charAt(alphabet.indexOf("k"));
	sub[11]+=keys.charAt(alphabet.indexOf("l"));
	sub[12]+=keys.charAt(alphabet.indexOf("m"));
	sub[13]+=keys.charAt(alphabet.indexOf("n"));
	sub[14]+=keys.charAt(alphabet.indexOf("o"));
	sub[15]+=keys.charAt(alphabet.indexOf("p"));
	sub[16]+=keys.charAt(alphabet.indexOf("q"));
	sub[17]+=keys.charAt(alphabet.indexOf("r"));
	sub[18]+=keys.charAt(alphabet.indexOf("s"));
	sub[19]+=keys.charAt(alphabet.indexOf("t"));
	sub[20]+=keys.charAt(alphabet.indexOf("u"));
	sub[21]+=keys.charAt(alphabet.indexOf("v"));
	sub[22]+=keys.charAt(alphabet.indexOf("w"));
	sub[23]+=keys.charAt(alphabet.indexOf("x"));
	sub[24]+=keys.charAt(alphabet.indexOf("y"));
	sub[25]+=keys.charAt(alphabet.indexOf("z"));

	// The second half repeats the same key, then is upper-cased below, so capital letters decode
	// to capitals: with the key above, "B" gives "Y".
	sub[26]+=keys.charAt(alphabet.indexOf("a"));
	sub[27]+=keys.charAt(alphabet.indexOf("b"));
	sub[28]+=keys.charAt(alphabet.indexOf("c"));
	sub[29]+=keys.charAt(alphabet.indexOf("d"));
	sub[30]+=keys.charAt(alphabet.indexOf("e"));
	sub[31]+=keys.charAt(alphabet.indexOf("f"));
	sub[32]+=keys.charAt(alphabet.indexOf("g"));
	sub[33]+=keys.charAt(alphabet.indexOf("h"));
	sub[34]+=keys.charAt(alphabet.indexOf("i"));
	sub[35]+=keys.charAt(alphabet.indexOf("j"));
	sub[36]+=keys.charAt(alphabet.indexOf("k"));
	sub[37]+=keys.charAt(alphabet.indexOf("l"));
	sub[38]+=keys.charAt(alphabet.indexOf("m"));
	sub[39]+=keys.charAt(alphabet.indexOf("n"));
	sub[40]+=keys.charAt(alphabet.indexOf("o"));
	sub[41]+=keys.charAt(alphabet.indexOf("p"));
	sub[42]+=keys.charAt(alphabet.indexOf("q"));
	sub[43]+=keys.charAt(alphabet.indexOf("r"));
	sub[44]+=keys.charAt(alphabet.indexOf("s"));
	sub[45]+=keys.charAt(alphabet.indexOf("t"));
	sub[46]+=keys.charAt(alphabet.indexOf("u"));
	sub[47]+=keys.charAt(alphabet.indexOf("v"));
	sub[48]+=keys.charAt(alphabet.indexOf("w"));
	sub[49]+=keys.charAt(alphabet.indexOf("x"));
	sub[50]+=keys.charAt(alphabet.indexOf("y"));
	sub[51]+=keys.charAt(alphabet.indexOf("z"));

	for (int j=26; j<52; j++)
	    sub[j]=sub[j].toUpperCase();

	for (int i=0; i<message.length(); i++) {
			
	    switch (message.charAt(i)) {

	    case 'a': result+=sub[0];break;
	    case 'b': result+=sub[1];break;
	    case 'c': result+=sub[2];break;
	    case 'd': result+=sub[3];break;
	    case 'e': result+=sub[4];break;
	    case 'f': result+=sub[5];break;
	    case 'g': result+=sub[6];break;
	    case 'h': result+=sub[7];break;
	    case 'i': result+=sub[8];break;
	    case 'j': result+=sub[9];break;
	    case 'k': result+=sub[10];break;
	    case 'l': result+=sub[11];break;
	    case 'm': result+=sub[12];break;
	    case 'n': result+=sub[13];break;
	    case 'o': result+=sub[14];break;
	    case 'p': result+=sub[15];break;
	    case 'q': result+=sub[16];break;
	    case 'r': result+=sub[17];break;
	    case 's': result+=sub[18];break;
	    case 't': result+=sub[19];break;
	    case 'u': result+=sub[20];break;
	    case 'v': result+=sub[21];break;
	    case 'w': result+=sub[22];break;
	    case 'x': result+=sub[23];break;
	    case 'y': result+=sub[24];break;
	    case 'z': result+=sub[25];break;

	    case 'A': result+=sub[26];break;
	    case 'B': result+=sub[27];break;
	    case 'C': result+=sub[28];break;
	    case 'D': result+=sub[29];break;
	    case 'E': result+=sub[30];break;
	    case 'F': result+=sub[31];break;
	    case 'G': result+=sub[32];break;
	    case 'H': result+=sub[33];break;
	    case 'I': result+=sub[34];break;
	    case 'J': result+=sub[35];break;
	    case 'K': result+=sub[36];break;
	    case 'L': result+=sub[37];break;
	    case 'M': result+=sub[38];break;
	    case 'N': result+=sub[39];break;
	    case 'O': result+=sub[40];break;
	    case 'P': result+=sub[41];break;
	    case 'Q': result+=sub[42];break;
	    case 'R': result+=sub[43];break;
	    case 'S': result+=sub[44];break;
	    case 'T': result+=sub[45];break;
	    case 'U': result+=sub[46];break;
	    case 'V': result+=sub[47];break;
	    case 'W': result+=sub[48];break;
	    case 'X': result+=sub[49];break;
	    case 'Y': result+=sub[50];break;
	    case 'Z': result+=sub[51];break;

	    // Digits, punctuation and other characters pass through unchanged, so URL separators
	    // survive decoding.
	    default: result+=message.charAt(i);
	    }
	}
		
	if (isUser) {
	    // The decoded text is cut by the given lengths: with lengths 3, 4 and 0, characters 0 to 2
	    // are the username, 3 to 6 the password, the URL is empty, and everything after is the
	    // frame.
	    username[index]=result.substring(0,lenUser);
	    password[index]=result.substring(lenUser,lenUser+lenPass);
	    urls[index]=result.substring(lenUser+lenPass,lenUser+lenPass+lenUrl);
	    frames[index]=result.substring(lenUser+lenPass+lenUrl,result.length());
	} else
	    linkURL=result;
    }
}
