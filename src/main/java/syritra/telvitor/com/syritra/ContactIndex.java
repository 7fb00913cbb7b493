package syritra.telvitor.com.syritra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A trie-based index that can be used to retrieve contact names matching a given search pattern.
 */
class ContactIndex
{

	/**
	 * The root node of the trie
	 */
	private TrieNode root = new TrieNode(null, '#', false);

	/**
	 * Finds all contact names that match the given search patterns
	 *
	 * @param searchPattern the pattern to search for
	 * @return the list of contact names matching the given pattern
	 */
	List<String> find(String searchPattern)
	{
		// A pattern of only spaces passes this check and trims to empty. An empty pattern matches
		// every indexed name.
		if (searchPattern == null || searchPattern.length() == 0)
		{
			return new ArrayList<>();
		}
		// Trimmed the same way as names in add, so surrounding spaces never affect matching.
		searchPattern = searchPattern.trim();

		return root.collect(searchPattern);
	}

	/**
	 * Adds a single contact name to the index. If the contact name is null or empty, it will be ignored.
	 *
	 * @param newContactName the new contact name
	 */
	void add(String newContactName)
	{
		// A name of only spaces passes this check, trims to empty and adds no nodes.
		if (newContactName == null || newContactName.length() == 0)
		{
			return;
		}

		newContactName = newContactName.trim();
		char[] characters = newContactName.toCharArray();

		TrieNode node = root;
		// Only the last character's node is marked terminal. Adding the same name twice leaves one
		// entry, because existing nodes are reused.
		for (int i = 0; i < characters.length; i++)
		{
			Character character = characters[i];
			node = node.addChild(character, i == characters.length - 1);
		}
	}

	/**
	 * A node of the trie that is mainly used to keep the consolidated set of contact names and for querying.
	 */
	private static class TrieNode
	{
		/**
		 * Maps the next character to possible child nodes
		 */
		private Map<Character, TrieNode> children = null;

		/**
		 * the character represented by this node.
		 */
		private final char character;

		/**
		 * Whether this node represents the end of a contact name
		 */
		private boolean terminal;

		/**
		 * Creates a new node with the given character and terminal state.
		 *
		 * @param parent    ignored
		 * @param character the character that we store in this node as an overview of matching contact names
		 * @param terminal  whether this character represents the end of a contact name
		 */
		TrieNode(TrieNode parent, char character, boolean terminal)
		{
			this.character = character;
			this.terminal = terminal;
		}

		/**
		 * Adds a child node with the given character. Whether this node represents the end of a contact name needs to be specified.
		 *
		 * @param character the character that this child node represents
		 * @param isLast    true if this node represents the last character in a contact name, otherwise false
		 * @return the new or already existing child node
		 */
		TrieNode addChild(Character character, boolean isLast)
		{
			TrieNode child = getChild(character);
			if (child == null)
			{
				child = new TrieNode(this, character, isLast);

				if (children == null)
				{
					children = new HashMap<>();
				}
				children.put(character, child);
			}
			else if (isLast)
			{
				// An existing node can also become the end of a shorter contact name
				child.terminal = true;
			}
			return child;
		}

		/**
		 * Retrieves the child node with the given character
		 *
		 * @param character the character to look for
		 * @return the child node with the given character, if any
		 */
		TrieNode getChild(Character character)
		{
			if (children == null)
			{
				return null;
			}

			return children.get(character);
		}

		/**
		 * Collects all contact names matching the given string recursively
		 */
		List<String> collect(String search)
		{
			// Matching is by prefix and case-sensitive, and the order follows HashMap iteration.
			// For example, with "Ann" and "Bob" indexed, "An" yields "Ann". The root's '#' never
			// appears in results.
			List<String> result = new ArrayList<>();

			if (children != null && children.size() > 0)
			{
				for (TrieNode child : children.values())
				{
					// A terminal child is taken once the search is used up or ends with its character.
					if (child.terminal && (search == null || search.length() == 0
					                       || search.length() == 1 && search.charAt(0) == child.character))
					{
						// The end was reached and the search was finished
						result.add(Character.toString(child.character));
					}

					if (search == null || search.length() <= 0 || search.charAt(0) == child.character)
					{
						// The character is part of the search query
						String nextSearch = null;
						// After the last search character matches, the next search is null, so
						// everything below counts.
						if (search != null && search.length() > 1)
						{
							nextSearch = search.substring(1);
						}
						for (String innerResult : child.collect(nextSearch))
						{
							result.add(child.character + innerResult);
						}
					}
				}
			}

			return result;
		}
	}
}
