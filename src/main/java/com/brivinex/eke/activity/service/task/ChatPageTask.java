/*
 * Reads one page of any greenDAO query off the main thread and posts the rows to the handler. arg1
 * is 1 on the last page and 0 otherwise, and arg2 holds the total row count, which is counted
 * again on every run just before the page is read.
 */
package com.brivinex.eke.activity.service.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ChatPageTask<T> extends AsyncTask<Integer, Long, List<T>> {

    private Handler handler;

    private int what;

    private long total;

    private boolean isLastPage;

    private QueryBuilder<T> queryBuilder;

    public ChatPageTask(Handler handler, QueryBuilder<T> queryBuilder, int what) {
        this.handler = handler;
        this.queryBuilder = queryBuilder;
        this.what = what;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<T> doInBackground(Integer... params) {
        List<T> result = null;
        // Any argument count other than two (offset, limit) skips the query and posts a null list
        // with arg1 and arg2 both 0.
        if (params.length == 2) {
            total = queryBuilder.count();
            // true once offset + limit reaches the total count
            isLastPage = params[0] + params[1] >= total;
            // For example, offset 40, limit 20 and total 55 give 60 >= 55, which marks a last
            // page; offset 20 would give 40 and leave arg1 at 0.
            result = queryBuilder.offset(params[0]).limit(params[1]).list();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        total = values[0];
    }

    @Override
    protected void onPostExecute(List<T> list) {
        super.onPostExecute(list);
        Message msg = handler.obtainMessage(what);
        msg.obj = list;
        msg.arg1 = isLastPage ? 1 : 0;
        msg.arg2 = (int) total;
        handler.sendMessage(msg);
    }
}
