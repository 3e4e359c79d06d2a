/*
 * Stores GameModel rows in the games table through the generic Dao base and keeps each game's
 * questions in step through a GameQuestionDao. Saving a batch first replaces every game's question
 * rows and then saves the games. Reading by ids loads the games and then attaches their questions.
 * Row mapping relies on column positions, so the column list in GameSchema and cursorToEntity must
 * change together.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.GameSchema;

import java.util.ArrayList;
import java.util.List;

public class GameDao extends Dao<GameModel> implements GameSchema {

    private String TAG = "GameDao";

    /**
     * Handles the question rows of every game this DAO reads or writes.
     */
    private GameQuestionDao questionsDao = new GameQuestionDao();

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public String getIdField() {
        return COLUMN_ID;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    @Deprecated
    public List<GameModel> getAll() {
        // Always returns a new empty list without querying the table; games are read through
        // getByIds or getByCityId.
        return new ArrayList<>();
    }

    // suupdatina tik cached lauka, o ne visa info
    public void updateCachedStatus(GameModel game) {
        Log.d(TAG, "save()");

        // Writes only is_cached, for the row whose game_id equals the game's id, bound as a
        // parameter. If no row matches, nothing changes.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DbHelper.games_is_cached, game.isCached());

        // On SQLiteException the stack trace is printed and endTransaction runs without a success
        // mark, so the update is rolled back instead of rethrown.
        db().beginTransaction();
        try {
            db().update(getTable(), contentValues, DbHelper.games_game_id + "=?", new String[] {String.valueOf(game.getId())});
            DbHelper.getDb().setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }

    }


    @Override
    public List<GameModel> getByIds(int[] idArray) {
        // super.getByIds returns games without questions. Each game then costs one more query for
        // its questions, so n ids mean n + 1 queries.
        List<GameModel> games = super.getByIds(idArray);

        for(GameModel game : games) {
            game.setQuestions(questionsDao.getByGameId(game.getId()));
        }

        return games;
    }

    public List<GameModel> getByCityId(int cityId) {
        // cityId is an int, so appending it straight into the where clause needs no quoting or
        // where arguments.
        return getWhere(DbHelper.games_city_id + "=" + cityId, null);
    }

    @Override
    public boolean create(List<GameModel> games) {

        // Questions are replaced before the games are saved, and deleting by game id first keeps a
        // repeated save from doubling them. For a game with id 7 and three questions, all old rows
        // with game_id 7 are removed, then the three are inserted.
        for(GameModel game : games) {
            questionsDao.deleteGame(game);
            questionsDao.create(game.getQuestions());
        }

        // The returned value reflects only the games insert; the result of the question writes is
        // discarded.
        return super.create(games);
    }

    @Override
    protected GameModel cursorToEntity(Cursor cursor) {

        // Positions 0 to 17 must match the order in which the columns are fetched. Position 13
        // holds a stored 0 or 1 that becomes a boolean.
        GameModel game = new GameModel();
        game.setGameID(cursor.getInt(0));
        game.setName(cursor.getString(1));
        game.setDescription(cursor.getString(2));
        game.setOrderNr(cursor.getInt(3));
        game.setCityId(cursor.getInt(4));
        game.setStartLat(cursor.getDouble(5));
        game.setStartLng(cursor.getDouble(6));
        game.setDuration(cursor.getInt(7));
        game.setDistance(cursor.getInt(8));
        game.setDifficulty(cursor.getInt(9));
        game.setPhotosResId(cursor.getInt(10));

        game.setTravelType(cursor.getString(11));
        game.setDataSize(cursor.getLong(12));
        game.setIsCached(cursor.getInt(13) > 0);
        // Only the amount is stored, so the currency argument is null when it is read back.
        game.setPrice(CurrencyAmount.fromStrings(cursor.getString(14), null));

        // A null link leaves the model's link unset instead of parsing an empty Uri.
        String purchaseLink = cursor.getString(15);
        if (purchaseLink != null) {
            game.setPurchaseCartLink(Uri.parse(purchaseLink));
        }
        game.setIsLiveGame(cursor.getInt(16));
        game.setGooglePlayItemId(cursor.getString(17));

        return game;

    }

    @Override
    protected ContentValues entityToContentValues(GameModel game) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(DbHelper.games_game_id, game.getId());
        // The live flag is written under game_type and read back at position 16 into
        // setIsLiveGame.
        contentValues.put(DbHelper.game_type, game.isGameLive());

        contentValues.put(DbHelper.games_name, game.getName());
        contentValues.put(DbHelper.games_description, game.getDescription());
        contentValues.put(DbHelper.games_order_nr, game.getOrderNr());
        contentValues.put(DbHelper.games_city_id, game.getCityId());
        contentValues.put(DbHelper.games_start_lat, game.getStartLat());
        contentValues.put(DbHelper.games_start_lng, game.getStartLng());
        contentValues.put(DbHelper.games_duration, game.getDuration());
        contentValues.put(DbHelper.games_distance, game.getDistance());
        contentValues.put(DbHelper.games_difficulty, game.getDifficulty());
        contentValues.put(DbHelper.games_photo_res_id, game.getPhotosResId());
        contentValues.put(DbHelper.games_travel_type, game.getTravelType());
        contentValues.put(DbHelper.games_data_size, game.getDataSizeKb());
        contentValues.put(DbHelper.games_is_cached, game.isCached() ? 1 : 0);
        contentValues.put(DbHelper.games_google_play_item_id, game.getGooglePlayItemId());

        CurrencyAmount price = game.getPrice();
        // Price and purchase link are left out of the values when absent, so those columns get
        // whatever the insert or update would otherwise give them.
        if(price != null) {
            contentValues.put(DbHelper.game_price, price.amountForSerialization());
        }
        Uri purchaseCartLink = game.getPurchaseCartLink();
        if(purchaseCartLink != null) {
            contentValues.put(DbHelper.game_purchase_link, purchaseCartLink.toString());
        }

        return contentValues;
    }
}
