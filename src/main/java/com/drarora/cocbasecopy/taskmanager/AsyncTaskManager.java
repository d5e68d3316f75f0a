/*
 * Runs network and database work off the main thread through one shared manager and hands results
 * back to callbacks. Callers use performHttpRequest or performDatabaseQuery, and each starts an
 * AsyncTask on the shared thread pool. The HTTP task calls performQuery, which retries the
 * blocking OkHttp GET or POST helpers and may parse the body. It then reports to an
 * OnHttpTaskCompleteListener on the main thread. The database task reads layouts from
 * DatabaseBackend and passes the list to an OnTaskCompleteListener. HTTP failures reach the
 * listener as a null result, not as an exception.
 */
package com.drarora.cocbasecopy.taskmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.util.JSONUtils;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AsyncTaskManager {
    private static final String TAG = AsyncTaskManager.class.getSimpleName();
    private static AsyncTaskManager instance;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static AsyncTaskManager getInstance() {
        if (instance == null){
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    public enum HttpQueryMethod {
        GET, POST, PUT, DELETE
    }

    public enum DBQueryMethod {
        GET, INSERT, UPDATE, DELETE
    }

    /**
     * Sends json as a UTF-8 JSON body and returns the response body text, or null when the call
     * throws or no body comes back. Status codes are not checked, so an error response with a body
     * is returned like a success. json must be non-null: the log line reads it before the try, so
     * a null json throws out of this method instead of returning null.
     */
    private String performPostRequest(String url, JSONObject json, Map<String, String> headerMap) {
        Log.d(TAG, "URL : " + url + "    JSON:: " + json.toString());
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JSON, json.toString());

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Accept", "application/json; charset=utf-8");

            // addHeader appends, so if headerMap also holds a header set above, such as Accept,
            // that header gets a second value instead of being replaced. A null headerMap throws
            // inside the try and yields null.
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }

            Request request = builder.build();

            Response response = client.newCall(request).execute();
            if (response.body() != null) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking GET that returns the body text, or null on any exception or a missing body. Android
     * forbids network calls on the main thread, so this has to run on a worker thread, as
     * AsyncHttpQuery does.
     */
    public String performGetRequest(String url, Map<String, String> headerMap) {
        Log.d(TAG, "URL : " + url);
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "OkHttp Headers.java")
                    .addHeader("Accept", "application/json; charset=utf-8");
            // header() replaces any existing value, so entries in headerMap override the default
            // User-Agent and Accept set above, unlike the POST path.
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }

            Request request = builder.build();
            Response response = client.newCall(request).execute();
            if (response.body() != null) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Tries the request up to three times until a non-null response is received.
    private String performQuery(HttpQueryMethod method, String url, JSONObject json, Map<String, String> headerMap) {
        String result = null;

        // Only GET and POST are handled. PUT, DELETE or any other method skips the switch and
        // returns null without sending anything.
        switch (method) {
            case GET:
                Log.i(TAG, "performQuery : GET method called!!");
                int numOfRetryGetRequest = 3;
                // A retry happens only on null, meaning an exception or a missing body. A response
                // with any status and a body ends the loop on the first try.
                for (int i = 1; i <= numOfRetryGetRequest; i++) {
                    Log.e(TAG, "numOfRetryGetRequest : " + i);
                    result = performGetRequest(url, headerMap);
                    if (result != null)
                        break;
                }
                break;

            case POST:
                Log.i(TAG, "performQuery : POST method called!!");
                int numOfRetryPostRequest = 3;
                for (int i = 1; i <= numOfRetryPostRequest; i++) {
                    Log.e(TAG, "numOfRetryPostRequest : " + i);
                    result = performPostRequest(url, json, headerMap);
                    if (result != null)
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Starts a DatabaseTask on the shared thread pool, so several queries can run at once instead
     * of one after another. The query and arguments become params[0] and params[1], and baseLayout
     * is passed as params[2].
     */
    public void performDatabaseQuery(Context context, String query, String[] arguments, BaseLayout baseLayout, OnTaskCompleteListener listener) {
        try {
            DatabaseTask databaseTask = new DatabaseTask(context, listener);
            databaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query, arguments, baseLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs queryMethod, url, jsonObject and headerMap into the varargs in that order.
     * AsyncHttpQuery.doInBackground casts them by position, so the order here and the order there
     * must match. An AsyncTask can be executed only once, so each call builds a new task.
     */
    public void performHttpRequest(Context context, OnHttpTaskCompleteListener listener, HttpQueryMethod queryMethod, String url, JSONObject jsonObject, Map<String, String> headerMap, HttpQueryType httpQueryType, boolean parseResponse) {
        try {
            AsyncHttpQuery task = new AsyncHttpQuery(context, listener, httpQueryType, parseResponse);

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryMethod, url, jsonObject, headerMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an AsyncTestQuery that only sleeps and prints start and end timestamps, so its output
     * shows whether several tasks on the pool overlap.
     */
    public void performTestTask(int num) {
        try {
            AsyncTestQuery query = new AsyncTestQuery(num);

            query.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads layouts on a pool thread and delivers the list through onPostExecute, which runs on
     * the main thread.
     */
    public class DatabaseTask extends AsyncTask<Object, Void, List<BaseLayout>> {
        private Context ctx;
        private OnTaskCompleteListener listener;

        public DatabaseTask(Context context, OnTaskCompleteListener onTaskCompleteListener) {
            ctx = context;
            listener = onTaskCompleteListener;
        }

        @Override
        protected List<BaseLayout> doInBackground(Object... params) {
            // These casts assume the argument order from performDatabaseQuery. A value of another
            // type throws ClassCastException, and this task does not catch it.
            String query = (String) params[0];
            String[] selectionArgs = (String[]) params[1];

            return DatabaseBackend.getInstance(ctx).getBaseLayouts(query, selectionArgs);
        }

        @Override
        protected void onPostExecute(List<BaseLayout> result) {
            if (listener != null)
                listener.onTaskCompleted(result);
        }
    }

    /**
     * Runs one HTTP call with retries and can parse the body. It reports the result to the
     * listener together with queryType, so one listener can tell concurrent queries apart.
     */
    class AsyncHttpQuery extends AsyncTask<Object, Void, String> {
        private Context context;
        private OnHttpTaskCompleteListener listener;
        private HttpQueryType queryType;
        private boolean parseResponse = false;

        public AsyncHttpQuery(Context context, OnHttpTaskCompleteListener listener, HttpQueryType httpQueryType, boolean parseResponse) {
            this.context = context;
            this.listener = listener;
            this.queryType = httpQueryType;
            this.parseResponse = parseResponse;
        }

        @Override
        protected String doInBackground(Object... tasksData) {
            String result = null;
            System.out.println("Data Request to Network  START : " + System.currentTimeMillis());
            try {
                // Catching Throwable also covers a ClassCastException from misordered tasksData
                // and the NullPointerException that performPostRequest throws for a null json.
                // Both cases end with a null result.
                result = performQuery((HttpQueryMethod) tasksData[0], (String) tasksData[1], (JSONObject) tasksData[2], (Map<String, String>) tasksData[3]);
            } catch (Throwable e) {
                e.printStackTrace();
                result = null;
            }
            System.out.println("Data Request to Network  END : " + System.currentTimeMillis());
            // Only QueryTownhallLayouts with parseResponse set is parsed here, on the background
            // thread. When JSONUtils reports failure the body is dropped, so the listener sees
            // null just as for a network failure. Every other type returns the raw body.
            switch (queryType) {
                case QueryTownhallLayouts:
                    if (result != null && parseResponse) {
                        if (!JSONUtils.parseLayoutsJsonResponse(context, result))
                            result = null;
                    }
                    break;
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled called!!!");
        }

        /**
         * Runs on the main thread after doInBackground, so the listener can update the UI. It is
         * skipped if the task was cancelled; onCancelled runs instead.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "onPostExecute called!!! result : " + result);
            if (listener != null)
                listener.onHttpTaskCompleted(queryType, result);
        }
    }

    /**
     * Test task with no input and no result. It sleeps five seconds on a pool thread and prints
     * start and end timestamps tagged with taskNumber.
     */
    class AsyncTestQuery extends AsyncTask<Void, Void, Void> {
        int taskNumber;

        public AsyncTestQuery(int taskNumber) {
            this.taskNumber = taskNumber;
        }

        @Override
        protected Void doInBackground(Void... tasksData) {
            System.out.println("Data Request to Network  START : TASK : " + taskNumber + " : " + System.currentTimeMillis());
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            System.out.println("Data Request to Network  END : TASK : " + taskNumber + " : " + System.currentTimeMillis());
        }
    }
}
