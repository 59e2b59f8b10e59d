/*
 * Backs a list widget of the top six coins. onUpdate gives each widget a remote adapter that
 * points at CoinListRemoteViewsService, whose factory fetches the list and builds one row per
 * coin, plus a click template that opens MainActivity. The host calls the factory's
 * onDataSetChanged before reading rows, and notifyAppWidgetViewDataChanged makes it do so again on
 * every update. The list fetch and each logo download both block, which the factory callbacks
 * allow because the host runs them off the main thread.
 */
package com.talvoro.cryptoapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class TopCoinsWidgetProvider extends AppWidgetProvider {
    /**
     * Relative paths resolve against this, so the list request goes to
     * ".../api/tickers/?start=0&limit=6".
     */
    static final String BASE_URL = System.getProperty("talvoro.server", "https://api.talvoro.net") + "/api/";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.top_coins_widget_layout);

        // Set up the ListView adapter
        Intent serviceIntent = new Intent(context, CoinListRemoteViewsService.class);
        views.setRemoteAdapter(R.id.coin_list_view, serviceIntent);
        // Rows can't carry their own PendingIntent: a tap fills its row's intent into this one.
        views.setPendingIntentTemplate(R.id.coin_list_view, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        appWidgetManager.updateAppWidget(appWidgetId, views);
        // The host keeps the factory it made for this intent: this has it fetch the list again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.coin_list_view);
    }

    public static class CoinListRemoteViewsService extends RemoteViewsService {
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
            // Each factory gets the application context, which outlives the service that created
            // it.
            return new CoinListRemoteViewsFactory(this.getApplicationContext(), intent);
        }
    }

    public static class CoinListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        private Context context;
        /**
         * Starts empty, so getCount returns 0 before the first fetch; a failed fetch keeps the
         * previous list.
         */
        private List<TopCoinsResponse.Coin> coins = new ArrayList<>();

        public CoinListRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Fetch updated data from the API
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            TalvoroService service = retrofit.create(TalvoroService.class);
            Call<TopCoinsResponse> call = service.getTopCoins();

            // execute blocks until the response arrives or an IOException is thrown; the exception
            // is printed and the list stays unchanged.
            try {
                Response<TopCoinsResponse> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    coins = response.body().getData();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDestroy() {
            // Emptied when the host destroys the factory.
            coins.clear();
        }

        @Override
        public int getCount() {
            return coins.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // position runs from 0 to getCount() - 1 over the current list.
            TopCoinsResponse.Coin coin = coins.get(position);
            RemoteViews rowView = new RemoteViews(context.getPackageName(), R.layout.coin_item);

            rowView.setTextViewText(R.id.coin_name, coin.getName());
            // Price and change are shown exactly as sent: "0.5" becomes "$0.5" and "-1.2" becomes
            // "-1.2%".
            rowView.setTextViewText(R.id.coin_price, "$" + coin.getPriceUsd());
            rowView.setTextViewText(R.id.coin_price_change, coin.getPercentChange24h() + "%");

            // Load coin logo using the nameid
            String logoUrl = System.getProperty("talvoro.server", "https://www.talvoro.com") + "/img/" + coin.getNameId() + ".png";

            try {
                // Picasso's get() downloads synchronously and must not run on the main thread. On
                // IOException the row keeps the layout's default logo.
                Bitmap logoBitmap = Picasso.get().load(logoUrl).get();
                rowView.setImageViewBitmap(R.id.coin_logo, logoBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only a change below zero gets the negative colour; "0" and positive values get the
            // positive colour.
            if(Double.parseDouble(coin.getPercentChange24h())<0){
                rowView.setTextColor(R.id.coin_price_change, Color.parseColor("#ab3327"));
            }
            else{
                rowView.setTextColor(R.id.coin_price_change, Color.parseColor("#008042"));
            }

            // Set up the click intent
            Intent fillInIntent = new Intent(context, MainActivity.class);
            // Every row fills the same intent into the list's template, which opens MainActivity.
            rowView.setOnClickFillInIntent(R.id.coin_item_layout, fillInIntent);

            return rowView;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the coin_item layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, which hasStableIds declares stable across data changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    // Retrofit service interface
    interface TalvoroService {
        /**
         * A fixed query: six tickers starting from position 0.
         */
        @GET("tickers/?start=0&limit=6")
        Call<TopCoinsResponse> getTopCoins();
    }

    // Data models
    public static class TopCoinsResponse {
        private List<Coin> data;

        public List<Coin> getData() {
            return data;
        }

        public static class Coin {
            private String id;
            private String symbol;
            private String name;
            private String nameid;
            private String price_usd;
            private String percent_change_24h;

            public String getId() {
                return id;
            }

            public String getSymbol() {
                return symbol;
            }

            public String getName() {
                return name;
            }

            public String getNameId() {
                return nameid;
            }

            public String getPriceUsd() {
                return price_usd;
            }

            public String getPercentChange24h() {
                return percent_change_24h;
            }
        }
    }
}
