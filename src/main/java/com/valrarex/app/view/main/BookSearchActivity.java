/*
 * Runs a keyword search from the keyboard's action key or a tapped history row: search trims the
 * keyword, records it, hides the history, shows the result container and hands its
 * SearchResultFragment a query path ending in "page=" before refreshing it. The history starts
 * from booksearchhistory.json, and its clear row is the footer view, recognised by identity on
 * click.
 */
package com.valrarex.app.view.main;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrarex.app.R;
import com.valrarex.app.util.FileUtil;
import com.valrarex.app.view.BaseActivity;

/**
 * Searches the books by keyword: the recent searches show until a search runs, then its results
 * page by page.
 */
public class BookSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	EditText searchInput;
	/** The history list's last row, which clears the history. */
	View footer;
	private SearchHistoryAdapter historyAdapter;
	private ListView historyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.setOnEditorActionListener(this);
		historyList = (ListView) findViewById(R.id.search_history);
		// Inflated against the list but not attached, so it takes the list's layout params.
		footer = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, historyList, false);
		((TextView) footer).setText(R.string.search_history_clear);
		historyAdapter = new SearchHistoryAdapter(this, this);
		historyAdapter.setHistory(FileUtil.readJsonList(this, String.class, "booksearchhistory.json"));
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(this);
		// Only on a fresh start: after recreation the fragment manager restores the fragment, and
		// adding it again would stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.search_results, new SearchResultFragment()).commit();
		}
	}

	/** The keyboard's search key. */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		search();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = historyAdapter.getItem(position);
		if (item == footer) {
			historyAdapter.clearHistory();
		} else {
			searchInput.setText((String) item);
			search();
		}
	}

	private void search() {
		String keyword = searchInput.getText().toString().trim();
		// Blank input, such as only spaces, neither searches nor enters the history.
		if (keyword.length() == 0) {
			return;
		}
		historyAdapter.addHistory(keyword);
		historyList.setVisibility(View.GONE);
		findViewById(R.id.search_results).setVisibility(View.VISIBLE);
		SearchResultFragment results = (SearchResultFragment) getFragmentManager().findFragmentById(R.id.search_results);
		// Uri.encode keeps the keyword from breaking the query: "a b&c" goes in as "a%20b%26c".
		results.setKeyword("ws/ds/search?keyword=" + Uri.encode(keyword) + "&page=");
		results.refreshList();
	}
}
