package com.dalrador.android.fcgeneral;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An FCDawg is a Directed Acyclic Word Graph.
 * It is loaded from a pre-built node file in which prefixes
 * may share common nodes.  Compare: a trie in which each prefix has
 * its own nodes.
 * 
 * NO allocations are done during use of FCDawg (except when a Context is
 * given to createFromAsset().)
 */
public class FCDawg {

	/**
	 * Return value of FCDawg.lookup().  May be tested individually with the below
	 * isResultPrefix() and isResultWord() functions, or you can test if( A | B )
	 * yourself.  If this is 0, then you can assume that it's neither a prefix
	 * nor an existing word.
	 */
	public static final int NO_WORDS_FOUND		= 0;
	/**
	 * Return value of FCDawg.lookup().  May be tested individually with the below
	 * isResultPrefix() function, or you can test if( A | B ) yourself.
	 */
	public static final int STRING_IS_PREFIX	= 1 << 0;
	/**
	 * Return value of FCDawg.lookup().  May be tested individually with the below
	 * isResultWord() function, or you can test if( A | B ) yourself.
	 */
	public static final int STRING_IS_WORD		= 1 << 1;
	
	/**
	 * Returns true if the given int is (or contains) a prefix result.
	 * @param queryResult The lookup() result to query
	 * @return See description.
	 */
	public static boolean isResultPrefix( int queryResult ) {
		return (queryResult & STRING_IS_PREFIX) == STRING_IS_PREFIX;
	}
	
	/**
	 * Returns true if the given int is (or contains) a word result.
	 * @param queryResult The lookup() result to query
	 * @return See description.
	 */
	public static boolean isResultWord( int queryResult ) {
		return (queryResult & STRING_IS_WORD) == STRING_IS_WORD;
	}
	
	/**
	 * Convenience function that calls lookup() and isResultPrefix().
	 */
	public boolean isStringPrefix( String query ) {
		return isResultPrefix( lookup( query ) );
	}
	
	/**
	 * Convenience function that calls lookup() and isResultWord().
	 */
	public boolean isStringWord( String query ) {
		return isResultWord( lookup( query ) );
	}
	
	// Word leader node bitfields:
	protected static final int END_OF_WORD_MASK = 0x00000100;
	/**
	 * Bits 0-7 hold the letter, bit 8 ends a word, bit 9 ends a sibling list, and bits 10 and up
	 * hold the child index.
	 */
	protected static final int END_OF_LIST_MASK = 0x00000200;
	protected static final int OFFSET_SHIFT = 10;
	protected static final int LETTER_MASK = 0x000000FF;
	
	// Data:
	protected int[] m_dawgNodes;
	protected int	m_startingNodeOffset;
	
	/**
	 * Unless you want to construct your own custom tree encoder,
	 * it's recommended that you just use FCDawg.createFromAsset().
	 * @param inputStream The stream to create the FCDawg from
	 * @param arraySize The number of nodes the file is expected to contain.
	 */
	public FCDawg( InputStream inputStream, int arraySize ) {
		try {
			DataInputStream inStream = new DataInputStream( inputStream );
			
			// Count file if not supplied with array size:
			if ( arraySize == 0 ) {
				// Counting consumes the stream, so reset() must rewind it; this only works on a
				// stream that supports mark and reset.
				for ( int val = inStream.read(); val != -1; val = inStream.read() ) {
					++arraySize;
				}
				
				inStream.reset();
				FCUtility.log( "Wordlist file contains " + arraySize / 4 + " nodes" );
				// Each node is a 4-byte int:
				arraySize /= 4;
			}
			
			m_dawgNodes = new int[ arraySize ];
			// With a nonzero arraySize, the file must hold at least that many ints or readInt
			// throws, which is reported as FCException.
			for ( int i = 0; i < arraySize; ++i ) {
				m_dawgNodes[ i ] = inStream.readInt();
			}
			
			inStream.close();
			FCUtility.log( "Read " + arraySize + " entries!" );
		}
		catch( IOException e ) {
			try {
				inputStream.close();
			}
			catch( IOException closeException ) {
			}
			throw new FCException( "IOException during FCDawg construction: " + e );
		}
		
		// The 26 root letter nodes sit alphabetically at the end of the array:
		m_startingNodeOffset = m_dawgNodes.length - 26 - 'a';
	}
	
	/**
	 * Creates a standard FCDawg from an asset file.
	 * @param context The Context to get the assets from
	 * @param arraySize How large the array shall be; 0 for automatic (which has to do a
	 * first pass to count the nodes in the file.)
	 * Please note that the results of this call are not cached; it's your responsibility
	 * to return-by-reference as appropriate.
	 */
	public static FCDawg createFromAsset( Context context, String fileName, int arraySize ) {
		FCDawg ret = null;
		
		try {
			// The asset stream is closed by the constructor, whether reading succeeds or not.
			ret = new FCDawg( context.getAssets().open( fileName ), arraySize );
		}
		catch( IOException e ) {
			throw new FCException( "IOException while loading FCDawg from asset \"" + fileName + "\": " + e );
		}
		
		return ret;
	}
	
	/**
	 * Looks the given word up in the tree, returning NO_WORDS_FOUND (0) if the key
	 * was not found, or a combination of STRING_IS_PREFIX and STRING_IS_WORD flags.
	 * @param word A word to search for.  Unicode is supported as long as it's at or
	 * below 0xFF (255.)
	 */
	public int lookup( String word ) {
		int word_length = word.length();
		
		if ( word_length == 0 ) {
			return NO_WORDS_FOUND;
		}
		
		int[] nodes = m_dawgNodes;
		char currLetter = word.charAt( 0 );
		// Only lowercase 'a' to 'z' map to root nodes; other first characters land outside the 26
		// root slots.
		int index = m_startingNodeOffset + currLetter;
		int leaderNode = nodes[ index ];
		
		// If the word has only one letter, this is a very easy case:
		if ( 1 == word_length ) {
			int returnVal = NO_WORDS_FOUND;
	
			if ( ( leaderNode & END_OF_WORD_MASK ) != 0 ) {
				returnVal |= STRING_IS_WORD;
			}
			// As for longer words, a nonzero child index means longer words start with this letter.
			if ( ( leaderNode >>> OFFSET_SHIFT ) != 0 ) {
				returnVal |= STRING_IS_PREFIX;
			}
			return returnVal;
		}
		
		// Longer words are a bit harder:
		index = leaderNode >>> OFFSET_SHIFT;
		leaderNode = nodes[ index ];
		int word_length_minus_1 = word_length - 1;

		for ( int i = 1; i <= word_length_minus_1; ++i ) {
			currLetter = word.charAt( i );
			
			// Map unicode down to ASCII, for what it's worth:
			char leaderChar = (char)(leaderNode & LETTER_MASK);
			
			// Siblings are stored contiguously, so a miss advances to the next node until one has
			// the end-of-list bit set.
			while ( leaderChar != currLetter ) {
				// If this is the end of the list, definitely not a word in our DAWG.
				if ( ( leaderNode & END_OF_LIST_MASK ) != 0 ) {
					return NO_WORDS_FOUND;
				}
				
				// Walk along the sibling list:
				leaderNode = nodes[ index++ ];
				leaderChar = (char)(leaderNode & LETTER_MASK);
			}
			
			// If we have a match...
			if ( i == word_length_minus_1 ) {
				int returnVal = NO_WORDS_FOUND;
				if ( ( leaderNode & END_OF_WORD_MASK ) != 0 ) {
					returnVal |= STRING_IS_WORD;
				}
				// A nonzero child index means longer words continue through this node, so the
				// string is a prefix.
				if ( ( leaderNode >>> OFFSET_SHIFT ) != 0 ) {
					returnVal |= STRING_IS_PREFIX;
				}

				return returnVal;
			}
			
			// Next child!
			index = leaderNode >>> OFFSET_SHIFT;
			leaderNode = nodes[ index ];
		}

		return NO_WORDS_FOUND;
	}
		
}
