package com.dorrifen.banking.commons.plist.xml;

import com.dorrifen.banking.commons.plist.event.PListEvent;
import com.dorrifen.banking.commons.plist.event.PListListener;
import com.dorrifen.banking.commons.plist.model.PList;
import com.dorrifen.banking.commons.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a plist XML document and converts them into POJOs.
 */
public class PListDefaultHandler extends DefaultHandler {

    /**
     * The quoted Z is a literal, not a zone field, so the parser's time zone is set to UTC where
     * the format is used.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static final boolean DEBUG = false;

    private static final String TAG = PListDefaultHandler.class.getSimpleName();

    /**
     * Names match plist tag names ignoring case. readChars marks the elements whose text is
     * buffered; character data inside the others is ignored.
     */
    private enum Element {
        PLIST,
        ARRAY,
        DATA( true ),
        DATE( true ),
        DICT,
        KEY( true ),
        REAL( true ),
        INTEGER( true ),
        STRING( true ),
        TRUE,
        FALSE( true );

        private boolean readChars = false;

        Element() {}

        Element( final boolean readChars ) {
            this.readChars = readChars;
        }

        /**
         * Tests if a string is contained within the enum.
         * 
         * @param test The candidate string.
         * 
         * @return Whether the string is in the enum.
         */
        public static boolean contains( final String test ) {
            // The comparison ignores case, so a tag such as "Dict" passes here and must also
            // resolve through valueOf on the upper-cased name.
            boolean found = false;
            for( Element element : Element.values() ) {
                if( StringUtil.equalsIgnoreCase( element.name(), test ) ) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }

    private PList pList;

    private PListListener listener;

    private Stack<Element> elements;

    private Stack<String> keys;

    private Stack<Map<String, Object>> maps;

    private Stack<List<Object>> lists;

    private StringBuilder characters;

    /**
     * Creates an instance of this handler.
     * 
     * @param listener The listener to PList events.
     */
    public PListDefaultHandler( final PListListener listener ) {
        this.listener = listener;
    }

    /**
     * Resets all parse state, so the same handler can parse another document.
     */
    @Override
    public void startDocument() throws SAXException {
        pList = new PList();

        elements = new Stack<Element>();
        keys = new Stack<String>();
        maps = new Stack<Map<String, Object>>();
        lists = new Stack<List<Object>>();

        characters = new StringBuilder();
    }

    /**
     * Reports the finished root to the listener once, after the whole document has been read.
     */
    @Override
    public void endDocument() throws SAXException {
        listener.done( new PListEvent( this, pList ) );
    }

    @Override
    public void startElement( final String uri, final String localName, final String qName,
        final Attributes attributes ) throws SAXException {
        Element current;

        // Any tag outside the Element set aborts the parse, so a new plist type must be added to
        // the enum first.
        if( qName == null || !Element.contains( qName ) ) {
            throw (new SAXNotRecognizedException( "Unknown document element" ));
        } else {
            current = Element.valueOf( StringUtil.toUpperCase( qName ) );

            // The element and its container are pushed together, so endElement can pop the
            // matching list or map when this element closes.
            elements.push( current );

            if( Element.ARRAY == current ) {
                // store an array to hold values
                lists.push( new ArrayList<Object>() );
            } else if( Element.DICT == current ) {
                // store a map to hold keys and values
                maps.push( new LinkedHashMap<String, Object>() );
            }
            // The buffer is emptied only here, never in endElement. Clearing it on every start
            // stops whitespace or a sibling's text leaking into the next value.
            if( characters.length() > 0 ) {
                // if there are some extra characters between previous element
                // and this one, discard them
                characters.setLength( 0 );
            }
        }
    }

    @Override
    public void endElement( final String namespaceURI, final String localName, final String qName )
        throws SAXException {
        // The element stack is the nesting path; after this pop its top is the parent.
        Element current = elements.pop();

        // An empty stack means the closed element was the root plist, which stores nothing itself.
        if( !elements.isEmpty() ) { // element is not plist
            Element parent = elements.peek();

            String currentCharacters = characters.toString();

            // A key waits on its own stack until the following sibling value closes, which pops
            // the key and pairs it with that value.
            if( Element.KEY == current ) {
                // a key was read - push onto stack
                keys.push( currentCharacters );
            } else {
                // assume any other element is an 'object'
                Object value = null;

                // process readings of characters
                switch( current ) {
                    case ARRAY:
                        // list completed data
                        value = lists.pop();
                        break;
                    case DICT:
                        // map completed data
                        value = maps.pop();
                        break;
                    case TRUE:
                        value = Boolean.TRUE;
                        break;
                    case FALSE:
                        value = Boolean.FALSE;
                        break;
                    // A fresh format is built for each value. On a parse failure the value stays
                    // null.
                    case DATE:
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat( DATE_FORMAT );
                            dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                            value = dateFormat.parse( currentCharacters );
                        } catch( ParseException ex ) {
                            listener.warning( new PListEvent( this, ex ) );
                        }
                        break;
                    case REAL:
                        try {
                            value = Double.parseDouble( currentCharacters );
                        } catch( NumberFormatException ex ) {
                            listener.warning( new PListEvent( this, ex ) );
                        }
                        break;
                    // Values within int range become Integer, larger ones such as 3000000000
                    // become Long. On a parse failure a warning is sent and the value stays null.
                    case INTEGER:
                        try {
                            long number = Long.parseLong( currentCharacters );
                            value = (number == (int) number) ? (Object) Integer.valueOf( (int) number )
                                : Long.valueOf( number );
                        } catch( NumberFormatException ex ) {
                            listener.warning( new PListEvent( this, ex ) );
                        }
                        break;
                    default:
                        // otherwise we treat everything as Strings
                        value = currentCharacters;
                        break;
                }

                // look at where we found ourselves
                String key = null;
                // Keys are consumed only for values whose parent is a dict; a key under an array
                // or plist stays on the stack.
                if( !keys.isEmpty() && (Element.ARRAY != parent && Element.PLIST != parent) ) {
                    key = keys.pop();
                }
                // A null value from a failed parse is not added to an array or dict. It falls
                // through to the warning below, and any key popped for it is dropped.
                if( Element.ARRAY == parent && value != null ) {
                    // value to be saved off in an array
                    List<Object> list = lists.peek();
                    list.add( value );
                } else if( Element.DICT == parent && key != null && value != null ) {
                    // value to be saved off in a map
                    Map<String, Object> map = maps.peek();
                    map.put( key, value );
                } else if( Element.PLIST == parent ) {
                    // value to be saved off as root
                    pList.setRoot( value );
                } else {
                    Exception ex =
                        new IllegalStateException( "Unexpected element " + current
                            + " for parent " + parent + "." );
                    listener.warning( new PListEvent( this, ex ) );
                }
            }
        }
    }

    @Override
    public void characters( final char[] ch, final int start, final int length )
        throws SAXException {
        // SAX may split one text node into several chunks, so they are appended. The top of the
        // stack is the innermost open element.
        if( elements.peek().readChars ) {
            // push characters onto buffer
            characters.append( ch, start, length );
        }
    }

    /**
     * These SAX callbacks only forward to the listener and never rethrow, so whether parsing stops
     * is left to the parser.
     */
    @Override
    public void warning( final SAXParseException ex ) throws SAXException {
        listener.warning( new PListEvent( this, ex ) );
    }

    @Override
    public void error( final SAXParseException ex ) throws SAXException {
        listener.error( new PListEvent( this, ex ) );
    }

    @Override
    public void fatalError( final SAXParseException ex ) throws SAXException {
        listener.fatalError( new PListEvent( this, ex ) );
    }
}
