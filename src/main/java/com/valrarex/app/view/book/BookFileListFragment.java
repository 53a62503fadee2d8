/*
 * Loads a folder's contents from the data server one page at a time into a BookFileAdapter. The
 * folder path comes from the "PATH" argument set by loadPath; without it getCacheKey and
 * buildPageUrl return null. The first page replaces the adapter's items and later pages are
 * appended, and each load reports whether another page should be requested. Tapping a row opens
 * that row's book through LoadingActivity.
 */
package com.valrarex.app.view.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valrarex.app.R;
import com.valrarex.app.loader.DownloadError;
import com.valrarex.app.loader.ProtobufLoader;
import com.valrarex.app.util.AppVars;
import com.valrarex.app.util.SettingUtil;
import com.valrarex.app.view.BaseListFragment;
import com.valrarex.app.view.OnSectionItemClickListener;
import com.valrarex.app.view.OZListView;
import com.valrarex.catalog.Book;
import com.valrarex.catalog.PassageGroup;

/**
 * 显示单个文件夹
 */
public class BookFileListFragment extends BaseListFragment<PassageGroup, PassageGroup> implements
        OnSectionItemClickListener {
    /**
     * Created in initListView; the load callbacks write straight into its items list.
     */
    BookFileAdapter fileAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_file_list;
    }

    @Override
    protected String getCacheKey() {
        // The result matches what buildPageUrl(1) returns: the server prefix, then the path, then
        // the page number 1 with no separator.
        String path = null;
        Bundle args = getArguments();
        if (args != null) {
            path = args.getString("PATH");
        }
        // 进入文件夹
        return path != null ? SettingUtil.dataServer + path + "1" : null;
    }

    @Override
    protected void initListView(LayoutInflater inflater, ViewGroup container) {
        super.initListView(inflater, container);
        fileAdapter = new BookFileAdapter(this, getActivity());
        listView.setAdapter(fileAdapter);
        listView.setOnSectionItemClickListener(this);
        initRefreshView(inflater, container);
        initLoadMoreView(inflater, container);
        // The refresh is started last, after the adapter and listeners are attached, so the loaded
        // page has an adapter to fill.
        listView.beginRefresh();
    }

    @Override
    protected void showRefreshError(DownloadError error) {
        // Falls back to the application context when the fragment has no activity, so the toast
        // can still be shown. A missing folder gets its own message; any other error gets the
        // generic one.
        if (error == DownloadError.FILE_NOT_FOUND) {
            Toast.makeText(getActivity() != null ? getActivity() : AppVars.appContext,
                    R.string.load_book_file_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity() != null ? getActivity() : AppVars.appContext,
                    R.string.load_book_file_unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void requestRefresh(ProtobufLoader<PassageGroup> loader) {
        // Only sets the class the loader parses the response into; the URL comes from getCacheKey
        // and buildPageUrl.
        loader.clazz = PassageGroup.class;
    }

    @Override
    public void onItemClick(OZListView lv, View view, int section, int position) {
        // The row's tag is its BookFileItemHolder, whose item was set by bindItem; that book's
        // getAuthor() value is what gets passed to openBook.
        BookFileItemHolder holder = (BookFileItemHolder) view.getTag();
        Book file = holder.item;
        LoadingActivity.openBook(file.getAuthor(), getActivity());
    }

    /**
     * Replaces the fragment's arguments; call it before loading starts, because getCacheKey and
     * buildPageUrl read PATH from them.
     */
    public void loadPath(String path) {
        Bundle args = new Bundle();
        args.putString("PATH", path);
        setArguments(args);
    }

    /**
     * Replaces the list; asks for another page only when the flag is set and the page is full,
     * e.g. exactly pageSize items.
     */
    @Override
    protected boolean onRefreshLoaded(PassageGroup totalFileGroup) {
        // Clearing before adding makes a refresh replace the list. With pageSize 20 and the flag
        // set, 20 passages return true and 19 return false.
        fileAdapter.items.clear();
        fileAdapter.items.addAll(totalFileGroup.getPassages());
        // 判断是否加载下一页
        return totalFileGroup.getFlag()
                && totalFileGroup.getPassages().size() == SettingUtil.pageSize;
    }

    @Override
    protected String buildPageUrl(int page) {
        String path = null;
        Bundle args = getArguments();
        if (args != null) {
            path = args.getString("PATH");
        }
        // The page number is appended right after the path: path "/books/" and page 3 give
        // dataServer + "/books/3".
        return path != null ? SettingUtil.dataServer + path + page
                : null;
    }

    @Override
    protected void showLoadMoreError(DownloadError error) {
        // Unlike a refresh, a missing file while loading more shows no toast; every other error
        // shows the generic message.
        if (error != DownloadError.FILE_NOT_FOUND) {
            Toast.makeText(getActivity() != null ? getActivity() : AppVars.appContext,
                    R.string.load_book_file_unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void requestLoadMore(ProtobufLoader<PassageGroup> loader) {
        loader.clazz = PassageGroup.class;
    }

    @Override
    protected boolean onPageLoaded(PassageGroup subFileGroup) {
        // Appends without clearing, so pages build up in the order they load; the same full-page
        // test decides whether to continue.
        fileAdapter.items.addAll(subFileGroup.getPassages());
        return subFileGroup.getFlag()
                && subFileGroup.getPassages().size() == SettingUtil.pageSize;
    }
}
