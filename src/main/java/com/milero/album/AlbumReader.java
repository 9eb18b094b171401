/*
 * Parses an album XML document with a pull parser and fills the given Xalbum in place: album
 * attributes, cover, description, then pages with a frame, photos, clickable photo objects with
 * polygon points, and bitmaps. getXML drives the walk, and getObjects and getBitmap carry on from
 * the parser's current position. They share the parser, eventType and the
 * lastPage/lastZdjecie/lastObiekt indices, so they work only while getXML has set those. Bitmap
 * chunks are Base64-decoded into private app files named after their page, photo and object
 * indices. loadDatax runs getXML on an AsyncTask with a spinner and then calls the listener, while
 * loadData runs it on the caller's thread.
 */
package com.milero.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parse state lives in instance fields shared by all methods, so one instance can parse only one
 * stream at a time; two concurrent getXML calls would corrupt each other's indices.
 */
public class AlbumReader {
	
	/**
	 * Filled in place: getXML replaces its pages array and overwrites album fields rather than
	 * merging with earlier content.
	 */
	private Xalbum album;
	private Context ctx;
	/**
	 * Set by loadDatax so the background task can read it, since doInBackground takes no arguments
	 * here.
	 */
	private InputStream iostream;
	/**
	 * Called on the UI thread after a background load, and only if set before the task finishes.
	 */
	private XMLloadedListener mXMLloadedListener;

	// XML parser
	private XmlPullParser parser;
	
	/**
	 * Refreshed only at chosen points, not after every parser move, so loop conditions may test a
	 * value older than the parser's real position.
	 */
	private int eventType;

	// Stack information
	private int 	lastPage;
	private int 	lastZdjecie;
	private int 	lastObiekt;
	
	/**
	 * Attribute names are compared with case-sensitive equals, so the XML must use these exact
	 * spellings.
	 */
	private static final String ATTR_ALIGN = "align";

	private static final String ATTR_AUTOR = "autor";

	private static final String ATTR_BACKCOLOR = "background-color";

	private static final String ATTR_BOTTOM = "bottom";

	private static final String ATTR_FILLX = "fillx";

	private static final String ATTR_FILLY = "filly";

	private static final String ATTR_FONT_COLOR = "font-color";
	
	private static final String ATTR_FONT_NAME = "font-name";
	
	private static final String ATTR_FONT_SIZE = "font-size";
	
	private static final String ATTR_HEIGHT = "height";
	
	private static final String ATTR_LEFT = "left";
	
	private static final String ATTR_MIME = "mime";
	
	private static final String ATTR_NAZWA = "nazwa";
	
	private static final String ATTR_NR = "nr";
	
	private static final String ATTR_OPIS = "opis";
	
	private static final String ATTR_RIGHT = "right";
	
	private static final String ATTR_SCALE = "scale";

	private static final String ATTR_SCALE_ON = "scale-on";
	
	private static final String ATTR_SHIFTX = "shiftx";
	
	private static final String ATTR_SHIFTY = "shifty";
	
	private static final String ATTR_SOUND = "sound";

	private static final String ATTR_TOP = "top";

	private static final String ATTR_TYTUL = "tytul";

	private static final String ATTR_VALIGN = "valign";
	
	private static final String ATTR_WIDTH = "width";

	private static final String ATTR_X = "x";

	private static final String ATTR_Y = "y";
	
	/**
	 * Expected nesting: album > okladka, opis, strony > strona > ramka, zdjecie or opis; zdjecie >
	 * bitmap, obiekty > obiekt > poly > point; bitmap > chunk or ref.
	 */
	private static final String TAG_ALBUM = "album";

	private static final String TAG_ANIM = "anim";

	private static final String TAG_BITMAP = "bitmap";

	private static final String TAG_CHUNK = "chunk";
	
	private static final String TAG_OBIEKT = "obiekt";

	private static final String TAG_OBIEKTY = "obiekty";
	
	private static final String TAG_OKLADKA = "okladka";

	private static final String TAG_OPIS = "opis";
	private static final String TAG_POINT = "point";

	private static final String TAG_POLY = "poly";

	private static final String TAG_RAMKA = "ramka";

	private static final String TAG_REF = "ref";

	private static final String TAG_STRONA = "strona";
	
	private static final String TAG_STRONY = "strony";
	
	private static final String TAG_ZDJECIE = "zdjecie";
	
	/**
	 * The context is needed to build page, image and object instances and to write bitmap files.
	 */
	public AlbumReader(Context ctx, Xalbum album){
		this.ctx = ctx;
		this.album = album;
	}
	
	public void setXMLloadedListener(XMLloadedListener xmll){
		this.mXMLloadedListener = xmll;
	}
	
	/**
	 * Besides the declared exceptions, Integer.valueOf throws an unchecked NumberFormatException
	 * for any non-numeric size, position or number attribute.
	 */
	public void getXML(InputStream inputStream) throws 
			   XmlPullParserException, IOException, URISyntaxException {

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// Namespace awareness makes getName return local names, so prefixed tags still match the
		// TAG_ constants.
		factory.setNamespaceAware(true);
        parser = factory.newPullParser();
        // Uses the platform default charset and never closes the reader, so the caller keeps
        // ownership of the stream.
        parser.setInput(new InputStreamReader(inputStream));
		// Leaves the parser on the root element so its attributes can be read just below.
		XmlUtils.beginDocument(parser, TAG_ALBUM);
        eventType = parser.getEventType();

        // Starting at -1 makes the first strona increment to index 0 and reuse the preallocated
        // page.
        lastPage=-1;
        // Starts with one page, which a first strona without nr keeps; the array is then grown by
        // exactly one for each further strona.
        album.pages = new Xstrona[1];
        album.pages[0] = new Xstrona(ctx,0);
        
        /* Album attributes */
        for(int i=0;i<parser.getAttributeCount();i++){
        	String attr_name = parser.getAttributeName(i);
        	String attr_value = parser.getAttributeValue(i);
        	if(attr_name.equals(ATTR_WIDTH)) album.stageWidth = Integer.valueOf(attr_value);
        	if(attr_name.equals(ATTR_HEIGHT)) album.stageHeight = Integer.valueOf(attr_value);
        	// Text values pass through wpiszOpis so /n and /t markers become a line break and
        	// spaces.
        	if(attr_name.equals(ATTR_AUTOR)) album.setAutor(wpiszOpis(attr_value)); 
        	if(attr_name.equals(ATTR_TYTUL)) album.setTytul(wpiszOpis(attr_value)); 
        	if(attr_name.equals(ATTR_OPIS)) album.setOpis(wpiszOpis(attr_value));
        	if(attr_name.equals(ATTR_BACKCOLOR)) album.background_color = XmlUtils.convertValueToUnsignedInt(attr_value, Color.BLACK);
        	if(attr_name.equals(ATTR_SCALE_ON)){ 
        		// True only when the value is exactly "width"; any other value, e.g. "height",
        		// gives false.
        		album.scale_on_width=attr_value.equals(ATTR_WIDTH);
        	}
        	if(attr_name.equals(ATTR_FONT_NAME)) album.title_font_name=attr_value;
        	if(attr_name.equals(ATTR_FONT_SIZE)) album.title_font_size=attr_value;
        	// The fallback passed here is opaque ARGB 0xff00005c rather than black.
        	if(attr_name.equals(ATTR_FONT_COLOR)) album.title_font_color = XmlUtils.convertValueToUnsignedInt(attr_value, 0xff00005c);
        }
        /* Main loop over the album elements */
        do{
        XmlUtils.nextElement(parser);
      
        /* OKLADKA */
        if(parser.getName().equals(TAG_OKLADKA)){
        	for(int i=0;i<parser.getAttributeCount();i++){
            	String attr_name = parser.getAttributeName(i);
            	String attr_value = parser.getAttributeValue(i);
            	if(attr_name.equals(ATTR_NR)) album.okladka_nr = Integer.valueOf(attr_value);
            	if(attr_name.equals(ATTR_LEFT)) album.okladka_left = Integer.valueOf(attr_value);
            	if(attr_name.equals(ATTR_TOP)) album.okladka_top = Integer.valueOf(attr_value);
        	}
        	// Advances past okladka so the opis test below sees the following element.
        	XmlUtils.nextElement(parser);	
        }
        /* OPIS */
        if(parser.getName().equals(TAG_OPIS)){
        	XmlUtils.nextElement(parser);
        	// Text is taken from the event just after the element reached by nextElement; if that
        	// event is not text, the description is left as it was.
        	parser.next();
            eventType = parser.getEventType();
            if(eventType == XmlPullParser.TEXT){
            	album.setOpis(wpiszOpis(parser.getText()));
            }
            XmlUtils.nextElement(parser);
        }
        
        /* STRONY */
        if(parser.getName() != null && parser.getName().equals(TAG_STRONY)){
            XmlUtils.nextElement(parser);
            // Runs once per strona start tag; anything else ends the page list.
            while( !(eventType == XmlPullParser.END_DOCUMENT) 
            		&& (parser.getName() != null)
            		&& (parser.getName().equals(TAG_STRONA)) 
            		){
            	    lastPage++;
            		/* Validate pages array */
            		if(lastPage > album.pages.length-1){
            			Xstrona[] tmppages = new Xstrona[lastPage+1];
            			for(int i1=0; i1<(lastPage); i1++){
            				tmppages[i1]=album.pages[i1];
            			}
            			album.pages = tmppages;
            			album.pages[lastPage] = new Xstrona(ctx,lastPage);
            		}
        			for(int i=0;i<parser.getAttributeCount();i++){
        	        	String attr_name = parser.getAttributeName(i);
        	        	String attr_value = parser.getAttributeValue(i);
        	        	// nr replaces the page object at this index with a new one numbered by the
        	        	// value.
        	        	if(attr_name.equals(ATTR_NR)) album.pages[lastPage] = new Xstrona(ctx,Integer.valueOf(attr_value));
        	        	if(attr_name.equals(ATTR_TYTUL)) album.pages[lastPage].setTytul(wpiszOpis(attr_value));
        	        	if(attr_name.equals(ATTR_SOUND)) album.pages[lastPage].sound=attr_value;
        	        }
            		// Photos are counted per page, so each strona restarts at index 0.
            		lastZdjecie=-1;
                    XmlUtils.nextElement(parser);
            		
            	    /* Page content: RAMKA, ZDJECIE, OPIS */
                    while(!(eventType == XmlPullParser.END_DOCUMENT)
                    		&& (parser.getName() != null)
                    		&& !(parser.getName().equals(TAG_STRONA))
                    		){
                		if(parser.getName().equals(TAG_RAMKA)){
                			for(int i=0;i<parser.getAttributeCount();i++){
                	        	String attr_name = parser.getAttributeName(i);
                	        	String attr_value = parser.getAttributeValue(i);
                	        	if(attr_name.equals(ATTR_FILLX)) album.pages[lastPage].ramka_fillx = Integer.valueOf(attr_value);
                	        	if(attr_name.equals(ATTR_FILLY)) album.pages[lastPage].ramka_filly = Integer.valueOf(attr_value);
                	        }
                            XmlUtils.nextElement(parser);
                            if(parser.getName().equals(TAG_BITMAP)){
                            	// The frame bitmap file is named by page index, e.g. "r0" plus the
                            	// mime extension for the first page.
                            	getBitmap("r"+lastPage, album.pages[lastPage].ramka);
                            }
                		}else
                		
            			/* ZDJECIA */
                		if(parser.getName().equals(TAG_ZDJECIE)){
                            // Objects are counted per photo, so each zdjecie restarts at index 0.
                            lastObiekt=-1;
            			    lastZdjecie++;
            			    
                    		/* Validate image array */
                    		if(lastZdjecie > (album.pages[lastPage].img.length-1)){
                    			Ximage[] tmpimages = new Ximage[lastZdjecie+1];
                    			for(int idx=0;idx<lastZdjecie;idx++){
                    				tmpimages[idx]=album.pages[lastPage].img[idx];
                    			}
                    			album.pages[lastPage].img = tmpimages;
                    			album.pages[lastPage].img[lastZdjecie] = new Ximage(ctx);
                    		}
                			for(int i=0;i<parser.getAttributeCount();i++){
                	        	String attr_name = parser.getAttributeName(i);
                	        	String attr_value = parser.getAttributeValue(i);
                	        	if(attr_name.equals(ATTR_SOUND)) album.pages[lastPage].img[lastZdjecie].voice_ref=attr_value;
                	        }
                            XmlUtils.nextElement(parser);
                            if(parser.getName().equals(TAG_BITMAP)){
                            	// File name base joins page and photo indices, e.g. page 1 photo 2
                            	// gives "p1i2".
                            	getBitmap("p"+lastPage+"i"+lastZdjecie, album.pages[lastPage].img[lastZdjecie].bmp);
                            }
                            /* OBIEKTY */
                            if(parser.getName().equals(TAG_OBIEKTY)){
                            	// getObjects consumes the obiekt children and leaves the parser on
                            	// the element after them.
                            	getObjects();
                            }
                		}else
                			
                		/* Page OPIS */
                		if(parser.getName().equals(TAG_OPIS)){
                			for(int i=0;i<parser.getAttributeCount();i++){
                	        	String attr_name = parser.getAttributeName(i);
                	        	String attr_value = parser.getAttributeValue(i);
                	        	if(attr_name.equals(ATTR_FONT_NAME)) album.pages[lastPage].font_name=attr_value;
                	        	if(attr_name.equals(ATTR_FONT_SIZE)) album.pages[lastPage].font_size=attr_value;
                	        	if(attr_name.equals(ATTR_FONT_COLOR)) album.pages[lastPage].font_color = XmlUtils.convertValueToUnsignedInt(attr_value, 0xff00005c);
                	        	if(attr_name.equals(ATTR_ALIGN)) {
                	        		// "right" gives RIGHT, "center" gives CENTER, and any other
                	        		// value gives LEFT.
                	        		if(attr_value.equals(ATTR_RIGHT))  album.pages[lastPage].opis_align = Paint.Align.RIGHT;
                	        		else if(attr_value.equals("center"))  album.pages[lastPage].opis_align = Paint.Align.CENTER;
                	        		else album.pages[lastPage].opis_align = Paint.Align.LEFT;
                	        	}
                	        	// Each edge is set on its own, so edges missing from the element
                	        	// keep the rectangle's prior values.
                	        	if(attr_name.equals(ATTR_LEFT)) album.pages[lastPage].text_rect.left = Integer.valueOf(attr_value);
                	        	if(attr_name.equals(ATTR_TOP)) album.pages[lastPage].text_rect.top = Integer.valueOf(attr_value);
                	        	if(attr_name.equals(ATTR_RIGHT)) album.pages[lastPage].text_rect.right = Integer.valueOf(attr_value);
                	        	if(attr_name.equals(ATTR_BOTTOM)) album.pages[lastPage].text_rect.bottom = Integer.valueOf(attr_value);
        	        	
                			}
                            XmlUtils.nextElement(parser);
                            // Same text pattern as the album description: text is read only if the
                            // event after the next element is text.
                            parser.next();
                            eventType = parser.getEventType();
                            if(eventType == XmlPullParser.TEXT){
                            	album.pages[lastPage].setOpis(wpiszOpis(parser.getText()));
                            }
                            XmlUtils.nextElement(parser);
                		}else
                		
            			/* Move on ... */
            			XmlUtils.nextElement(parser);
            			eventType = parser.getEventType();
            	        // If the parser is left on something other than a start tag, it is
            	        // advanced once more so the loop condition tests an element name.
            	        if( !(eventType == XmlPullParser.END_DOCUMENT 
                        	|| eventType == XmlPullParser.START_TAG) ) {
                        	XmlUtils.nextElement(parser);
                    	}
                    }
                    // Same step once page content ends, so the strona test in the outer loop sees
                    // a start tag.
                    eventType = parser.getEventType();
        	        if( !(eventType == XmlPullParser.END_DOCUMENT 
                    	|| eventType == XmlPullParser.START_TAG) ) {
                    	XmlUtils.nextElement(parser);
                	}
                }
            }
        // Refreshes the value the do-while condition tests.
        eventType = parser.getEventType();
        }while(eventType != (XmlPullParser.END_DOCUMENT));
	}
	
	/**
	 * Load and read object relevant data
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private void getObjects() throws XmlPullParserException,
	   IOException, URISyntaxException {

		// Moves from obiekty to its first child; the loop then runs once per obiekt element.
		XmlUtils.nextElement(parser);
        eventType = parser.getEventType();
        while(!(eventType == XmlPullParser.END_DOCUMENT)
        		&& (parser.getName() != null)
        		&& (parser.getName().equals(TAG_OBIEKT))){
    	
	        lastObiekt++;
    		/* Validate object array */
    		if(lastObiekt > (album.pages[lastPage].img[lastZdjecie].obj.length-1)){
    			Xobiekt[] tmpobiekt 
    			    = new Xobiekt[lastObiekt+1];
    			for(int idx=0;idx<lastObiekt;idx++){
    				tmpobiekt[idx]=album.pages[lastPage].img[lastZdjecie].obj[idx];
    			}
    			album.pages[lastPage].img[lastZdjecie].obj = tmpobiekt;
    			album.pages[lastPage].img[lastZdjecie].obj[lastObiekt] = new Xobiekt(ctx);
    		}
			for(int i=0;i<parser.getAttributeCount();i++){
	        	String attr_name = parser.getAttributeName(i);
	        	String attr_value = parser.getAttributeValue(i);
	        	if(attr_name.equals(ATTR_NAZWA)) 
	        		album.pages[lastPage].img[lastZdjecie].obj[lastObiekt].nazwa = attr_value;
    			if(attr_name.equals(ATTR_OPIS)) 
    				album.pages[lastPage].img[lastZdjecie].obj[lastObiekt].opis = wpiszOpis(attr_value);
	        }
            XmlUtils.nextElement(parser);
            eventType = parser.getEventType();
	        // Points and bitmap are read only when the element after obiekt is poly; otherwise the
	        // loop condition is tested on that element.
	        if(parser.getName().equals(TAG_POLY)){
	    		/* Move on ... */
				XmlUtils.nextElement(parser);
				eventType = parser.getEventType();
		        // Point index is local and restarts at -1 for every polygon.
		        int lastPoint=-1;
	        	//Read XY attributes
	    		while(!(eventType == XmlPullParser.END_DOCUMENT)
	    				&& (parser.getName() != null)
	    				&& (parser.getName().equals(TAG_POINT))){
	    		
	    			lastPoint++;
		    		/* Validate xy point pairs */
		    		if(lastPoint > (album.pages[lastPage].img[lastZdjecie].obj[lastObiekt].wxy.length-1)){
		    			int[][] tmpwxy 
		    			    = new int[lastPoint+1][2];
		    			for(int idx=0;idx<lastPoint;idx++){
		    				tmpwxy[idx][0]=album.pages[lastPage].img[lastZdjecie].obj[lastObiekt].wxy[idx][0];
		    				tmpwxy[idx][1]=album.pages[lastPage].img[lastZdjecie].obj[lastObiekt].wxy[idx][1];
		    			}
		    			album.pages[lastPage].img[lastZdjecie].obj[lastObiekt].wxy = tmpwxy;
		    		}
					for(int i=0;i<parser.getAttributeCount();i++){
			        	String attr_name = parser.getAttributeName(i);
			        	String attr_value = parser.getAttributeValue(i);
		        		if(attr_name.equals(ATTR_X)) 
		        			album.pages[lastPage].img[lastZdjecie].obj[lastObiekt].wxy[lastPoint][0] = Integer.valueOf(attr_value);
		        		if(attr_name.equals(ATTR_Y)) 
		        			album.pages[lastPage].img[lastZdjecie].obj[lastObiekt].wxy[lastPoint][1] = Integer.valueOf(attr_value);
			        }
		            XmlUtils.nextElement(parser);

		        	//Drop to the next point tag
		        	while(parser.getEventType()==XmlPullParser.END_TAG) {
		        		XmlUtils.nextElement(parser);
		        	}
		            eventType = parser.getEventType();
		        } /* End of XY attributes */
                if(parser.getName().equals(TAG_BITMAP)){
                	// File name base adds the object index, e.g. "p0i1o3" for page 0, photo 1,
                	// object 3.
                	getBitmap("p"+lastPage+"i"+lastZdjecie+"o"+lastObiekt, album.pages[lastPage].img[lastZdjecie].obj[lastObiekt].bmp);
                }
	        } /* End of POLY reading */
        } /* End of OBIEKT reading */
	}

	/**
	 * Read and manipulate bitmap attributes and data
	 * to prepare their reference and store their content
	 * for the particular page,picture,object
	 * @param fname
	 * @param bmp
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private void getBitmap(String fname, Xbitmap bmp) throws XmlPullParserException,
											   IOException, URISyntaxException {
			// Starts on a bitmap element, reads its attributes, then handles an optional chunk
			// child and an optional ref child in that order.
			int i;
			for(i=0;i<parser.getAttributeCount();i++){
	        	String attr_name = parser.getAttributeName(i);
	        	String attr_value = parser.getAttributeValue(i);
	        	if(attr_name.equals(ATTR_SCALE)) bmp.setScale(Integer.valueOf(attr_value));
	        	if(attr_name.equals(ATTR_SHIFTX)) bmp.setShiftX(Integer.valueOf(attr_value));
	        	if(attr_name.equals(ATTR_SHIFTY)) bmp.setShiftY(Integer.valueOf(attr_value));
	        	if(attr_name.equals(ATTR_ALIGN)) bmp.setAlign(attr_value);
	        	if(attr_name.equals(ATTR_VALIGN)) bmp.setVAlign(attr_value);
	        	if(attr_name.equals(ATTR_MIME)) bmp.setMime(attr_value);
	        }
            XmlUtils.nextElement(parser);
			if(parser.getName().equals(TAG_CHUNK)){
                /* Read data and prepare chunks reference */
            	parser.next();
                eventType = parser.getEventType();
		            if(eventType == XmlPullParser.TEXT){
						// Declare file name for chunks bitmap manager
					    String image = fname.concat(".");
						    image = image + bmp.getMime();
						// Open OutputStream to save image bitmap chunk(s)
						FileOutputStream fos;
						// MODE_PRIVATE creates or truncates the file in the app's private files
						// directory.
						fos = ctx.openFileOutput(image, Context.MODE_PRIVATE);
		        	String xmlBase64 = parser.getText();
		            // Android Base64.decode throws IllegalArgumentException on malformed input,
		            // which is not one of this method's declared exceptions.
		            byte[] imageAsBytes = Base64.decode(xmlBase64.getBytes(), Base64.NO_WRAP);
					// The reference is set only for non-empty data, but the file is written,
					// possibly empty, either way.
					if(imageAsBytes.length > 0){
						// Set bitmap reference 
						bmp.setBitmap(image);
					}
					fos.write(imageAsBytes);
					fos.close();
                }
                XmlUtils.nextElement(parser);
			}
			
			// A ref child's text becomes the bitmap reference directly, without writing a file.
			if(parser.getName().equals(TAG_REF)){
				/* Prepare image from ANDROID REF */
            	parser.next();
                eventType = parser.getEventType();
		            if(eventType == XmlPullParser.TEXT){
				        // Set bitmap reference string
		        	bmp.setBitmap(parser.getText());
		        }
                XmlUtils.nextElement(parser);
			}
	}
	
	/**
	 * Translate the /n & /t symbols within text
	 * of the particular XML attribute
	 * @param opis
	 * @return
	 */
	private String wpiszOpis(String opis){
		// Replaces the literal two-character markers, e.g. "a/tb" becomes "a" plus eight spaces
		// plus "b"; a null argument throws NullPointerException.
		return opis.replace("/n", "\n").replace("/t", "        ");
	}
	
	/**
	 * Reads an InputStream url
	 * @param string
	 * @return
	 * @throws URISyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public InputStream getUrlData(String string) throws URISyntaxException, ClientProtocolException, IOException{
		// HttpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Prepare a request object
		HttpGet httpGet = new HttpGet(new URI(string)); 

		// Execute the request
		HttpResponse response; 
		response = httpClient.execute(httpGet);
		return response.getEntity().getContent();
	}

	/**
	 * Returns at once; the album is filled later and the listener signals completion.
	 */
	public void loadDatax(InputStream is){
		iostream = is;  
		new LoadViewTask().execute();
	}
	
	/**
	 * Runs on the calling thread; checked exceptions are only printed, so the album may be left
	 * partly filled and the listener is not called.
	 */
	public void loadData(InputStream is){
		try {
			getXML(is);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Parses off the UI thread while a non-cancelable spinner blocks the screen.
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void>
	{
		private ProgressDialog progressDialog;
		
	    @Override
	    protected void onPreExecute()
	    {
	        //Create a new progress dialog
            progressDialog = new ProgressDialog(ctx);
	    	//Set the progress dialog to display a spinner
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        //Set the dialog title
	        progressDialog.setTitle("Pierwsze uruchomienie albumu...");
	        //Set the dialog message
	        progressDialog.setMessage("Trwa ładowanie albumu, czekaj...");
	        //This dialog can't be canceled by pressing the back key
	        progressDialog.setCancelable(false);
	        // Indeterminate mode shows a spinner, so progress values are not displayed.
	        progressDialog.setIndeterminate(true);
	        //Set the current progress to zero
	       	progressDialog.setProgress(0);
	       	progressDialog.show();
	    }
	    
	    @Override
	    protected Void doInBackground(Void... params)
	    {   
		    // Failures are swallowed, so onPostExecute still runs and the listener fires even
		    // after a failed parse.
		    try{
		    	getXML(iostream);
		    } catch (XmlPullParserException e) {
			} catch (IOException e) {
			} catch (URISyntaxException e) {
			}
	        return null;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress)
	    {
	        progressDialog.setProgress(progress[0]);
	    }
	
	    @Override
	    protected void onPostExecute(Void result)
	    {
	    	// Dismissed before notifying, so the listener runs with the dialog already gone.
	    	progressDialog.dismiss();
	    	if(mXMLloadedListener!=null){
	    		mXMLloadedListener.onXMLoadedListener();
	    	}
	    }
	}
	
}
