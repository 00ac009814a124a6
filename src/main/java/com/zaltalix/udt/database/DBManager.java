/*
 * Keeps the application's local state in one SQLite file in the working directory: the portal
 * address, one saved login, notices and their detail pages, knowledge articles, system patches,
 * allowed sites, scan results and the tray choice. A single instance is built lazily through the
 * holder class, and its constructor creates every table. After that, each database method opens
 * its own connection, runs its statements, closes the connection, and logs any SQLException
 * instead of throwing it. Every public instance method is synchronized on that instance, so nested
 * calls such as updateUserInfo into deleteAllNotices run on the same thread while other threads
 * wait. The user name, token and portal address are also cached in fields that reset clears.
 */
package com.zaltalix.udt.database;

import com.zaltalix.udt.api.KnowledgeCase;
import com.zaltalix.udt.api.Notice;
import com.zaltalix.udt.api.NoticeDetail;
import com.zaltalix.udt.api.Patch;
import com.zaltalix.udt.api.UserInfo;
import com.zaltalix.udt.bean.ScanData;
import com.zaltalix.udt.bean.SystemTrayTable;
import com.zaltalix.udt.util.DateUtil;
import com.zaltalix.udt.util.EncryptUtil;
import com.zaltalix.udt.util.LogUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库维护类。<br>
 * 所有访问数据库以及其他获取参数都是通过此类进行。<br>
 * 为了方便程序运行，将一些重要参数做了缓存，在修改时必须同步更新本地与缓存。<br>
 *
 */
public class DBManager {

    /**
     * Loaded by name before every connection so the SQLite JDBC driver registers itself with
     * DriverManager.
     */
    private static final String DRIVER = "org.sqlite.JDBC";                                     // 驱动
    private static final String DB_PATH_PRE = "jdbc:sqlite:";                                   // 路径前缀
    private static final String DB_PATH = System.getProperty("user.dir") + "\\";                // 路径
    private static final String DB_NAME = "udt.db";                                             // 数据库文件名称

    /**
     * Only the CREATE statements use these name constants. The query methods write the same table
     * names as literals, so renaming a table means changing both places.
     */
    private static final String PORTAL_TABLE = "U_PREFERENCE";                                  // 门户表名字
    private static final String USER_TABLE = "U_USER";                                          // 用户表名字
    private static final String NOTICE_TABLE = "U_NOTICE";                                      // 通知表名字
    private static final String NOTICE_DETAIL_TABLE = "U_NOTICE_DETAIL";                        // 通知详情表名字
    private static final String KNOWLEDGE_TABLE = "U_KNOWLEDGE";                                // 知识库表名
    private static final String SCAN_TABLE = "U_SCAN";                                          // 扫面信息表
    private static final String ACCEPT_NET_TABLE = "U_ACCEPT_NET";                              // 可访问网站表
    private static final String SYSTEM_PATCH_TABLE = "U_SYSTEM_ATCH";                           // 系统补丁表
    private static final String SYSTEM_TRAY_TABLE = "U_SYSTEM_TRAY";                            // 系统托盘表信息
    // 创建数据库
    private static final String SQL_CREATE_PORTAL = "CREATE TABLE IF NOT EXISTS " + PORTAL_TABLE +
            "(url TEXT)";
    /**
     * Holds at most one row, because updateUserInfo deletes all rows before it inserts.
     */
    private static final String SQL_CREATE_USER = "CREATE TABLE IF NOT EXISTS " + USER_TABLE +
            "(userName TEXT, password TEXT, token TEXT, rememberAccount BOOL, autoLogin BOOL) ";
    /**
     * noticeTime stores the value from DateUtil.dateToLong. deleteOldData compares that value
     * against a cutoff in milliseconds.
     */
    private static final String SQL_CREATE_NOTICE = "CREATE TABLE IF NOT EXISTS " + NOTICE_TABLE +
            "(noticeId LONG, noticeContent TEXT, noticeTime LONG, isTop INTEGER)";
    private static final String SQL_CREATE_NOTICE_DETAIL = "CREATE TABLE IF NOT EXISTS " +
            NOTICE_DETAIL_TABLE + "(noticeId LONG, noticeTitle TEXT, noticeContent TEXT)";
    private static final String SQL_CREATE_KNOWLEDGE = "CREATE TABLE IF NOT EXISTS "+ KNOWLEDGE_TABLE +
            "(knowledgeId LONG, knowledgeTitle TEXT, knowledgeSubTitle TEXT, knowledgeContent TEXT)";
    /**
     * addScanData always writes false into upload, and getScanData never reads it. deleteOldData
     * prunes rows by scanTime.
     */
    private static final String SQL_CREATE_SCAN = "CREATE TABLE IF NOT EXISTS " + SCAN_TABLE +
            "(networkDetail TEXT, networkState TEXT, receiverInstalled INTEGER, "+
            "receiverRunning INTEGER, receiverVersion TEXT, userId TEXT, "+
            "scanTime LONG, scanType INTEGER, upload BOOL )";
    private static final String SQL_CREATE_ACCEPT_NET = "CREATE TABLE IF NOT EXISTS " +
            ACCEPT_NET_TABLE + "(acceptNet Text)";
    private static final String SQL_CREATE_SYSTEM_PATCH = "CREATE TABLE IF NOT EXISTS " +
            SYSTEM_PATCH_TABLE + " (patchId LONG, name TEXT, detail TEXT, grade TEXT, matchOS TEXT," +
            " downloadUrl TEXT, time TEXT)";
    /**
     * Kept to a single row by addSystemTray, which clears the table before inserting.
     */
    private static final String SQL_CREATE_SYSTEM_TRAY = "CREATE TABLE IF NOT EXISTS " +
            SYSTEM_TRAY_TABLE + " (userChoice INTEGER, rememberChoice INTEGER)";


    /**
     * mName and mToken are set only by updateUserInfo and cleared only by reset. They are never
     * loaded from the database, so they stay null after startup until updateUserInfo runs.
     */
    private String mName = null;
    private String mToken = null;
    /**
     * Filled either by setPortalUrl or by the first getPortalUrl call that finds a row. Once it is
     * set, getPortalUrl no longer reads the table.
     */
    private String mPortalUrl = null;

    /**
     * Runs init so that every table exists before any other method can run a query.
     */
    private DBManager() {
        init();
    }

    /**
     * 获取数据库连接
     * @return 数据库连接，失败时为null
     */
    private Connection getConnection() {

        // Returns a new connection on every call, and the caller must close it. A null result on
        // failure is checked by each caller, which then skips its work without an error.
        try {
            Class.forName(DRIVER);
            return DriverManager.getConnection(DB_PATH_PRE + DB_PATH + DB_NAME);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.logToFile("数据库连接异常：" + e.getMessage());
        }  catch (SQLException e) {
            e.printStackTrace();

            LogUtil.logToFile("数据库连接异常：" + e.getMessage());
        }

        return null;
    }

    /**
     * 初始化
     */
    private void init() {
        try {
            // 如果db目录不存在则创建目录
            File file = new File(DB_PATH);
            // DB_PATH is the working directory, so this usually finds the directory already
            // present. mkdirs creates any missing parents.
            if (!file.exists()) {
                file.mkdirs();
            }

            // 连接数据库
            Connection connection = getConnection();
            // When no connection can be opened, init creates no tables and only the connection
            // failure is logged.
            if (connection != null) {
                // 获取数据库执行对象
                Statement statement = connection.createStatement();
                // 创建表
                statement.execute(SQL_CREATE_PORTAL);
                // The statements run in this order. An exception stops the remaining CREATEs, so
                // later tables would be missing. IF NOT EXISTS lets these run again on an existing
                // file without changing its data.
                statement.executeUpdate(SQL_CREATE_USER);
                statement.executeUpdate(SQL_CREATE_NOTICE);
                statement.executeUpdate(SQL_CREATE_NOTICE_DETAIL);
                statement.executeUpdate(SQL_CREATE_KNOWLEDGE);
                statement.executeUpdate(SQL_CREATE_SCAN);
                statement.executeUpdate(SQL_CREATE_ACCEPT_NET);
                statement.executeUpdate(SQL_CREATE_SYSTEM_PATCH);
                statement.executeUpdate(SQL_CREATE_SYSTEM_TRAY);

                statement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("数据库初始化：" + e.getMessage());
        }
    }

    /**
     * 静态内部类单类。
     */
    private static final class Single {
        /**
         * Class initialization of the holder happens once, on the first getInstance call, so the
         * constructor and init run exactly once per class loader.
         */
        private static final DBManager INSTANCE = new DBManager();
    }

    /**
     * 获取当前对象区实例。<br>
     * 该类只会自身创建一个实例，如果已创建实例，则返回已有的实例。
     * @return 当前对象
     */
    public static DBManager getInstance() {
        return Single.INSTANCE;
    }

    /**
     * 门户信息
     */

    /**
     * 设置门户信息。<br>
     * 将当前门户信息设置到数据库中。
     * @param url 门户url
     */
    public synchronized void setPortalUrl (String url) {
        // A null or empty url returns early, so both the cache and the stored row keep their
        // previous value.
        if (null == url || 0 == url.length()) {
            return;
        }
        // The cache is updated before the database write. getPortalUrl therefore returns the new
        // url even if the connection or insert below fails.
        mPortalUrl = url;
        Connection connection = getConnection();
        String sql = "INSERT INTO U_PREFERENCE VALUES (?)";
        PreparedStatement statement = null;
        try {
            if (connection != null) {
                // 删除调原有数据后再插入新的
                deletePortalUrl();
                statement = connection.prepareStatement(sql);
                statement.setString(1, url);

                statement.execute();
                statement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("setPortalUrl：" + e.getMessage());
        }
    }

    /**
     * 获取门户url。<br>
     * 优先从缓存中读取，其次在数据库中查询，若无则返回空。<br>
     * 将一个Url字符串存在数据库中，不可能存取多个，因此使用Select查询唯一结果的方式。
     * @return 门户url
     */
    public synchronized String getPortalUrl() {
        // A cached value skips the database entirely, so an edit made directly in the table is not
        // seen until reset clears the cache.
        if (null != mPortalUrl) {
            return mPortalUrl;
        }
        try {
            String sql = "SELECT * FROM U_PREFERENCE";
            Connection connection = getConnection();
            if (null != connection) {
                Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery(sql);
                if (null != set) {
                    // Only the first row is read; setPortalUrl keeps the table to a single row.
                    if (set.next()) {
                        mPortalUrl = set.getString(1);
                    }
                    set.close();
                }
                statement.close();
                connection.close();
            }
            // Returns null when the table is empty or no connection could be opened, because
            // mPortalUrl is still null in both cases.
            return mPortalUrl;
        } catch (SQLException e) {
            e.printStackTrace();

            LogUtil.logToFile("getPortalUrl：" + e.getMessage());
        }
        return null;
    }

    /**
     * 删除门户url。<br>
     * 清空数据库中保存的门户数据。
     */
    public synchronized void deletePortalUrl() {
        Connection connection = getConnection();
        try {
            if (connection != null) {
                String delSql = "DELETE FROM U_PREFERENCE";
                Statement statement = connection.createStatement();
                statement.execute(delSql);
                statement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("deletePortalUrl：" + e.getMessage());
        }
    }
    /**
     * 用户信息
     */

    /**
     *  获取用户名。
     *  @return 用户名
     */
    public synchronized String getName() {
        return mName;
    }

    /**
     * 获取Token。
     * @return Token
     */
    public synchronized String getToken() {
        return mToken;
    }

    /**
     * 更新用户信息。<br>
     * 之前的用户信息与新用户信息进行对比，若与旧用户不同则清除通知数据。<br>
     * @param name 用户名
     * @param password 用户密码
     * @param token Token
     * @param rememberAccount 是否保持账号
     * @param autoLogin 是否自动登录
     */
    public synchronized void updateUserInfo(String name, String password, String token,
                               boolean rememberAccount, boolean autoLogin) {
        // The cache changes before any database access, so getName and getToken report the new
        // values even if the write below fails.
        mName = name;
        mToken = token;

        try {
            Connection connection = getConnection();
            if (null != connection) {
                // 获取上一次用户名的信息
                String selectSql = "SELECT * FROM U_USER";
                Statement sta = connection.createStatement();
                ResultSet set = sta.executeQuery(selectSql);
                boolean flag = false;
                if (null != set) {
                    // flag becomes true only when a previous row exists and its decrypted name
                    // differs from the trimmed new name. For example, stored alice against " alice
                    // " compares equal and notices are kept, while stored alice against bob clears
                    // them. An empty table leaves flag false. A null name only reaches trim when a
                    // row exists.
                    if (set.next() && !name.trim().equals(EncryptUtil.decrypt(set.getString(1)))) {
                        flag = true;
                    }
                    set.close();
                }
                sta.close();
                // 从上次的缓存清除，需要更新信息
                if (flag) {
                    // Each helper opens and closes its own connection while this method's
                    // connection stays open. Clearing both tables stops one user's notices from
                    // being shown to the next user.
                    deleteAllNotices();
                    deleteAllNoticeDetail();
                }
                // 之后产生的结果将其进行替换。
                String delSql = "DELETE FROM U_USER";
                Statement statement = connection.createStatement();
                statement.execute(delSql);
                statement.close();
                String insertSql = "INSERT INTO U_USER VALUES(?,?,?,?,?)";
                PreparedStatement preparedStatement = connection.prepareStatement(insertSql);
                // 自动登录时必须记住账号
                if (autoLogin) {
                    rememberAccount = true;
                }
                preparedStatement.setString(1, EncryptUtil.encrypt(name));
                preparedStatement.setString(2, EncryptUtil.encrypt(password));
                preparedStatement.setString(3, EncryptUtil.encrypt(token));
                preparedStatement.setBoolean(4, rememberAccount);
                preparedStatement.setBoolean(5, autoLogin);
                preparedStatement.execute();
                preparedStatement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("updateUserInfo：" + e.getMessage());
        }
    }

    /**
     * 获取用户信息。
     * @return 用户信息类
     */
    public synchronized UserInfo getUserInfo() {
        // Returns null when the table has no row, when the connection fails, or on an SQL error.
        // The name, password and token are decrypted, and the two flags are read as stored.
        try {
            String sql = "SELECT * FROM U_USER";
            Connection connection = getConnection();
            if (null != connection) {
                Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery(sql);
                UserInfo info = null;
                if (null != set) {
                    if (set.next()) {
                        info = new UserInfo();
                        info.setUserName(EncryptUtil.decrypt(set.getString(1)));
                        info.setPassWord(EncryptUtil.decrypt(set.getString(2)));
                        info.setToken(EncryptUtil.decrypt(set.getString(3)));
                        info.setRememberInfo(set.getBoolean(4));
                        info.setAutoLogin(set.getBoolean(5));
                    }
                    set.close();
                }
                statement.close();
                connection.close();
                return info;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("updateUserInfo：" + e.getMessage());
        }
        return null;
    }

    /**
     * 更改为非自动登录，用于下线处理。
     */
    public synchronized void setNotAutoLogin() {
        Connection connection = getConnection();
        try {
            if (connection != null) {
                // Touches every row, which is the single saved user. Only autoLogin is cleared;
                // rememberAccount and the credentials stay.
                String delSql = "UPDATE U_USER SET autoLogin = 0";
                Statement statement = connection.createStatement();
                statement.executeUpdate(delSql);
                statement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("setNotAutoLogin：" + e.getMessage());
        }
    }

    /**
     * 通知功能
     */

    /**
     * 更新通知列表。<br>
     * 为了保持一致性，立刻删除原有通知数据，然后添加新的数据。<br>
     * @param data 通知列表
     */
    public synchronized void updateNoticeList(List<Notice> data) {
        // A null or empty list leaves the stored notices untouched. updateKnowledgeCase and
        // updateAcceptedSites differ here: an empty list clears their tables.
        if (data != null && data.size() > 0) {
            try {
                String delSql = "DELETE FROM U_NOTICE";
                Connection connection = getConnection();
                if (null != connection) {
                    Statement delStatement = connection.createStatement();
                    delStatement.execute(delSql);
                    delStatement.close();

                    // 重新添加数据
                    String sql = "INSERT INTO U_NOTICE VALUES(?,?,?,?)";
                    PreparedStatement statement = connection.prepareStatement(sql);
                    // One prepared statement is reused with fresh parameters for each notice. Each
                    // execute is its own insert, so an exception partway through leaves the table
                    // holding only the notices inserted before it.
                    for (int i = 0; i < data.size(); i++) {    // 循环添加数据
                        Notice notice = data.get(i);
                        statement.setLong(1, notice.getId());
                        statement.setString(2, EncryptUtil.encrypt(notice.getTitle()));
                        // The display date string becomes a long through DateUtil. getNoticeList
                        // turns it back with longToDate, and deleteOldData ages notices by this
                        // value.
                        statement.setLong(3, DateUtil.dateToLong(notice.getShowDateStr()));
                        statement.setInt(4, notice.getIsTop());
                        statement.execute();
                    }

                    statement.close();
                    connection.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                LogUtil.logToFile("updateNoticeList：" + e.getMessage());
            }
        }
    }

    /**
     * 读取通知列表。
     */
    public synchronized List<Notice> getNoticeList() {
        try {
            String sql = "SELECT * FROM U_NOTICE";
            Connection connection = getConnection();
            if (null != connection) {
                Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery(sql);
                List<Notice> data = null;
                if (null != set) {
                    // An empty table yields an empty list. null means the connection or query
                    // failed, so callers can tell those two cases apart.
                    data = new ArrayList<>();
                    while (set.next()) {
                        Notice notice = new Notice();
                        notice.setId(set.getLong(1));
                        notice.setTitle(EncryptUtil.decrypt(set.getString(2)));
                        notice.setShowDateStr(DateUtil.longToDate(set.getLong(3)));
                        notice.setIsTop(set.getInt(4));
                        data.add(notice);
                    }
                    set.close();
                }
                statement.close();
                connection.close();
                return data;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("getNoticeList：" + e.getMessage());
        }
        return null;
    }

    /**
     * 删除所有通知数据。
     */
    public synchronized void deleteAllNotices() {
        try {
            String delSql = "DELETE FROM U_NOTICE";
            Connection connection = getConnection();
            if (null != connection) {
                Statement delStatement = connection.createStatement();
                delStatement.execute(delSql);
                delStatement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("deleteAllNotices：" + e.getMessage());
        }
    }

    /**
     * 添加通知详情。<br>
     * @param detail 通知详情
     */
    public synchronized void addNoticeDetail(NoticeDetail detail) {
        // A null detail is ignored. Nothing removes an older row with the same id, so adding the
        // same id twice stores two rows, and getNoticeDetail returns whichever comes first.
        if (null == detail) {
            return;
        }
        try {
            Connection connection = getConnection();
            if (null != connection) {
                String sql = "INSERT INTO U_NOTICE_DETAIL VALUES(?,?,?)";
                PreparedStatement statement = connection.prepareStatement(sql);

                statement.setLong(1, detail.getId());
                statement.setString(2, EncryptUtil.encrypt(detail.getTitle()));
                statement.setString(3, EncryptUtil.encrypt(detail.getHtmlBody()));

                statement.execute();
                statement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("addNoticeDetail：" + e.getMessage());
        }
    }

    /**
     * 获取通知详情。
     * @param noticeId 通知id
     * @return 通知详情
     */
    public synchronized NoticeDetail getNoticeDetail(long noticeId) {

        try {
            // The id is a long appended as a numeric literal. Only the first matching row is read,
            // and null is returned when none matches.
            String sql = "SELECT * FROM U_NOTICE_DETAIL WHERE noticeId = " + noticeId;
            Connection connection = getConnection();
            if (null != connection) {
                Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery(sql);
                NoticeDetail detail = null;
                if (null != set) {
                    if (set.next()) {
                        detail = new NoticeDetail();
                        detail.setId(set.getLong(1));

                        detail.setTitle(EncryptUtil.decrypt(set.getString(2)));
                        detail.setHtmlBody(EncryptUtil.decrypt(set.getString(3)));
                    }
                    set.close();
                }

                statement.close();
                connection.close();
                return detail;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("getNoticeDetail：" + e.getMessage());
        }
        return null;
    }

    /**
     * 删除全部通知详情。
     */
    public synchronized void deleteAllNoticeDetail() {
        try {
            String delSql = "DELETE FROM U_NOTICE_DETAIL";
            Connection connection = getConnection();
            if (null != connection) {
                Statement delStatement = connection.createStatement();
                delStatement.execute(delSql);
                delStatement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("deleteAllNoticeDetail：" + e.getMessage());
        }
    }

    /**
     * 知识库功能
     */

    /**
     * 更新知识库列表。<br>
     * 为了保持一致，原有所有知识库文章将会被清除。<br>
     * @param data 知识库文章列表
     */
    public synchronized void updateKnowledgeCase(List<KnowledgeCase> data) {
        // Only null is ignored. An empty list still runs the delete, leaving no knowledge articles
        // stored.
        if (null == data) {
            return;
        }
        try {
            String delSql = "DELETE FROM U_KNOWLEDGE";
            Connection connection = getConnection();
            if (null != connection) {
                Statement delStatement = connection.createStatement();
                delStatement.execute(delSql);
                delStatement.close();

                String sql = "INSERT INTO U_KNOWLEDGE VALUES(?,?,?,?)";
                PreparedStatement statement = connection.prepareStatement(sql);
                // Every text field is encrypted before insert and only the id stays plain.
                // getKnowledgeCase decrypts the same three columns in the same order.
                for (int i = 0; i < data.size(); i++) {    // 循环添加数据
                    KnowledgeCase knowledgeCase = data.get(i);
                    statement.setLong(1, knowledgeCase.getCaseId());
                    statement.setString(2, EncryptUtil.encrypt(knowledgeCase.getTitle()));
                    statement.setString(3, EncryptUtil.encrypt(knowledgeCase.getSubTitle()));
                    statement.setString(4, EncryptUtil.encrypt(knowledgeCase.getContents()));

                    statement.execute();
                }
                statement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("updateKnowledgeCase：" + e.getMessage());
        }
    }

    /**
     * 读取知识库的列表。
     * @return 知识库文章列表
     */
    public synchronized List<KnowledgeCase> getKnowledgeCase() {
        try {
            String sql = "SELECT * FROM U_KNOWLEDGE";
            Connection connection = getConnection();
            if (null != connection) {
                Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery(sql);
                List<KnowledgeCase> data = null;
                if (null != set) {
                    data = new ArrayList<>();
                    while (set.next()) {
                        KnowledgeCase knowledgeCase = new KnowledgeCase();
                        knowledgeCase.setCaseId(set.getLong(1));
                        knowledgeCase.setTitle(EncryptUtil.decrypt(set.getString(2)));
                        knowledgeCase.setSubTitle(EncryptUtil.decrypt(set.getString(3)));
                        knowledgeCase.setContents(EncryptUtil.decrypt(set.getString(4)));

                        data.add(knowledgeCase);
                    }
                    set.close();
                }
                statement.close();
                connection.close();
                return data;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("getKnowledgeCase：" + e.getMessage());
        }
        return null;
    }

    /**
     * 系统补丁功能。
     */

    /**
     * 更新系统补丁列表。<br>
     * 为了保持数据质量，原有的数据必须删除，然后再添加新的数据。<br>
     * @param data 系统补丁数据集
     */
    public synchronized void updateSystemPatch(List<Patch> data) {
        // Both null and an empty list return early, so the previous patches stay stored when the
        // server sends none.
        if (data == null || data.size() == 0) {
            return;
        }
        try {
            String delSql = "DELETE FROM U_SYSTEM_ATCH";
            Connection connection = getConnection();
            if (null != connection) {
                Statement delStatement = connection.createStatement();
                delStatement.execute(delSql);
                delStatement.close();

                String sql = "INSERT INTO U_SYSTEM_ATCH VALUES(?,?,?,?,?,?,?)";
                PreparedStatement statement = connection.prepareStatement(sql);
                for (int i = 0; i < data.size(); i++) {    // 循环添加数据
                    Patch patch = data.get(i);
                    // Column order must match the CREATE statement and the getters in
                    // getSystemPatch. Only patchId is stored plain; the posted time is encrypted
                    // like the text fields.
                    statement.setLong(1, patch.getPatchId());
                    statement.setString(2, EncryptUtil.encrypt(patch.getPatchName()));
                    statement.setString(3, EncryptUtil.encrypt(patch.getPatchDetail()));
                    statement.setString(4, EncryptUtil.encrypt(patch.getGrade()));
                    statement.setString(5, EncryptUtil.encrypt(patch.getMatchOS()));
                    statement.setString(6, EncryptUtil.encrypt(patch.getDownloadUrl()));
                    statement.setString(7, EncryptUtil.encrypt(patch.getPostedTime()));

                    statement.execute();
                }
                statement.close();
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();

            LogUtil.logToFile("updateSystemPatch：" + e.getMessage());
        }
    }

    /**
     * 读取系统补丁。
     * @return 系统补丁集
     */
    public synchronized List<Patch> getSystemPatch() {
        try {
            String sql = "SELECT * FROM U_SYSTEM_ATCH";
            Connection connection = getConnection();
            if (null != connection) {
                Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery(sql);
                List<Patch> data = null;
                if (null != set) {
                    data = new ArrayList<>();
                    while (set.next()) {
                        Patch patch = new Patch();
                        patch.setPatchId(set.getLong(1));
                        patch.setPatchName(EncryptUtil.decrypt(set.getString(2)));
                        patch.setPatchDetail(EncryptUtil.decrypt(set.getString(3)));
                        patch.setGrade(EncryptUtil.decrypt(set.getString(4)));
                        patch.setMatchOS(EncryptUtil.decrypt(set.getString(5)));
                        patch.setDownloadUrl(EncryptUtil.decrypt(set.getString(6)));
                        patch.setPostedTime(EncryptUtil.decrypt(set.getString(7)));

                        data.add(patch);
                    }
                    set.close();
                }
                statement.close();
                connection.close();
                return data;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("getSystemPatch：" + e.getMessage());
        }
        return null;
    }

    /**
     * 可用网络功能。<br>
     */
    /**
     * 更新可用网络。<br>
     * 为了保持数据质量，原有的数据必须删除，然后再添加新的数据。<br>
     * @param data 可访问网站列表
     */
    public synchronized void updateAcceptedSites(List<String> data) {
        // Only null is ignored. An empty list clears every allowed site.
        if (null == data) {
            return;
        }
        try {
            String delSql = "DELETE FROM U_ACCEPT_NET";
            Connection connection = getConnection();
            if (null != connection) {
                Statement delStatement = connection.createStatement();
                delStatement.execute(delSql);
                delStatement.close();

                String sql = "INSERT INTO U_ACCEPT_NET VALUES(?)";
                PreparedStatement statement = connection.prepareStatement(sql);
                for (int i = 0; i < data.size(); i++) {    // 循环添加数据
                    statement.setString(1, EncryptUtil.encrypt(data.get(i)));

                    statement.execute();
                }
                statement.close();
                connection.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("updateAcceptedSites：" + e.getMessage());
        }
    }

    /**
     * 读取可访问网站列表。
     * @return 可访问网站列表
     */
    public synchronized List<String> getAcceptedSites() {
        try {
            String sql = "SELECT * FROM U_ACCEPT_NET";
            Connection connection = getConnection();
            if (null != connection) {
                Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery(sql);
                List<String> data = null;
                if (null != set) {
                    data = new ArrayList<>();
                    while (set.next()) {
                        // Rows come back in whatever order SQLite returns, since the query has no
                        // ORDER BY, and each is decrypted individually.
                        data.add(EncryptUtil.decrypt(set.getString(1)));
                    }
                    set.close();
                }
                statement.close();
                connection.close();
                return data;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("getAcceptedSites：" + e.getMessage());
        }
        return null;
    }

    /**
     * 扫描功能
     */

    /**
     * 添加扫描数据。
     * @param data 扫描数据
     * @return 是否添加成功
     */
    public synchronized boolean addScanData(ScanData data) {
        // Returns true only when the insert wrote a row. A null argument, a failed connection or
        // an SQL error all give false.
        if (null == data) {
            return false;
        }
        try {
            String sql = "INSERT INTO U_SCAN VALUES(?,?,?,?,?,?,?,?,?)";
            Connection connection = getConnection();
            if (null != connection) {
                PreparedStatement statement = connection.prepareStatement(sql);
                // 加密后再存储
                statement.setString(1, EncryptUtil.encrypt(data.getNetworkDetail()));
                statement.setString(2, EncryptUtil.encrypt(data.getNetworkState()));
                statement.setInt(3, data.getReceiverIsInstall());
                statement.setInt(4, data.getReceiverIsRunning());
                statement.setString(5, EncryptUtil.encrypt(data.getReceiverVersion()));
                statement.setString(6, EncryptUtil.encrypt(data.getUserId()));
                // The raw time value is stored unencrypted, so deleteOldData can compare it
                // numerically against its two-day cutoff.
                statement.setLong(7, data.getTime());
                statement.setInt(8, data.getScanType());
                statement.setBoolean(9, false);

                boolean success = statement.executeUpdate() > 0;
                statement.close();
                connection.close();
                return success;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("getAcceptedSites：" + e.getMessage());
        }
        return false;
    }

    /**
     * 读取扫描数据。
     * @return 扫描结果集
     */
    public synchronized List<ScanData> getScanData() {
        try {
            String sql = "SELECT * FROM U_SCAN";
            Connection connection = getConnection();
            if (null != connection) {
                Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery(sql);
                List<ScanData> data = null;
                if (null != set) {
                    data = new ArrayList<>();
                    while (set.next()) {
                        ScanData item = new ScanData();
                        item.setNetworkDetail(EncryptUtil.decrypt(set.getString(1)));
                        item.setNetworkState(EncryptUtil.decrypt(set.getString(2)));
                        item.setReceiverIsInstall(set.getInt(3));
                        item.setReceiverIsRunning(set.getInt(4));
                        item.setReceiverVersion(EncryptUtil.decrypt(set.getString(5)));
                        // The user id is the one stored with the scan in column 6.
                        item.setUserId(EncryptUtil.decrypt(set.getString(6)));
                        // The stored long is turned into the portal's time-stamp form through
                        // DateUtil. Column 9, upload, is not read back.
                        item.setDateStamp(DateUtil.getTimeStampForPortal(set.getLong(7)));
                        item.setScanType(set.getInt(8));
                        data.add(item);
                    }
                    set.close();
                }
                statement.close();
                connection.close();
                return data;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("getScanData：" + e.getMessage());
        }
        return null;
    }

    /**
     * 删除旧数据。<br>
     * 对通知、扫描数据进行清理处理。<br>
     * 清理过程中不对知识库、系统补丁、网络情况进行清理。<br>
     */
    public synchronized void deleteOldData() {
        try {
            Connection connection = getConnection();
            if (null != connection) {
                // 查找三十天之前的通知
                long noticeTime = System.currentTimeMillis() - 1000L*60*60*24*30;
                // 查找所有三十天前的通知id
                String nSql = "SELECT * FROM U_NOTICE WHERE noticeTime <= ?";
                PreparedStatement nStatement = connection.prepareStatement(nSql);
                nStatement.setLong(1, noticeTime);
                ResultSet nSet = nStatement.executeQuery();
                List<Long> nDelData = null;
                if (null != nSet) {
                    nDelData = new ArrayList<>();
                    while (nSet.next()) {
                        // Column 1 is noticeId. The ids are collected first and deleted
                        // afterwards, while the query's result set is already closed.
                        nDelData.add(nSet.getLong(1));
                    }
                    nSet.close();
                }
                nStatement.close();
                if (null != nDelData && nDelData.size() > 0) {
                    // 删除所有数据
                    String nDelSql = "DELETE FROM U_NOTICE WHERE noticeId = ?";
                    PreparedStatement nDelStatement = connection.prepareStatement(nDelSql);
                    for (Long i : nDelData) {
                        nDelStatement.setLong(1, i);
                        nDelStatement.execute();
                    }
                    nDelStatement.close();
                }
                // 删除两天之前的扫描数据
                long scanTime = System.currentTimeMillis() - 1000l*60*60*24*2;
                String sSql = "SELECT * FROM U_SCAN WHERE scanTime <= ?";
                PreparedStatement sStatement = connection.prepareStatement(sSql);
                sStatement.setLong(1 , scanTime);
                ResultSet sSet = sStatement.executeQuery();
                List<Long> sDelData = null;
                if (null != sSet) {
                    sDelData = new ArrayList<>();
                    while (sSet.next()) {
                        // Column 7 is scanTime, the only key this pass uses to find old rows
                        // again.
                        sDelData.add(sSet.getLong(7));
                    }
                    sSet.close();
                }
                sStatement.close();
                if (null != sDelData && sDelData.size() > 0) {
                    // Matching on scanTime removes every scan with that exact time. When two old
                    // rows share a time, the second delete finds nothing left.
                    String sDelSql = "DELETE FROM U_SCAN WHERE scanTime = ?";
                    PreparedStatement sDelStatement = connection.prepareStatement(sDelSql);
                    for (Long i : sDelData) {
                        sDelStatement.setLong(1, i);
                        sDelStatement.execute();
                    }
                    sDelStatement.close();
                }

                // One connection serves both passes and is closed only after the scan rows are
                // handled.
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("deleteOldData：" + e.getMessage());
        }
    }
    /**
     * 托盘信息维护。<br>
     */

    /**
     * 添加系统托盘信息。
     * @param data 用户选择
     * @return 是否添加成功
     */
    public synchronized boolean addSystemTray(SystemTrayTable data) {
        // A null choice returns false without touching the stored row.
        if (null == data) {
            return false;
        }
        try {
            // 首先删除原有数据
            String delSql = "DELETE FROM U_SYSTEM_TRAY";
            Connection connection = getConnection();
            if (null != connection) {

                Statement delStatement = connection.createStatement();
                delStatement.execute(delSql);
                delStatement.close();
                // 再添加新数据
                String sql = "INSERT INTO U_SYSTEM_TRAY VALUES(?,?)";
                PreparedStatement statement = connection.prepareStatement(sql);
                statement.setInt(1, data.getUserChoice());
                statement.setInt(2, data.getRememberChoice());

                // True when the insert wrote its row. The delete above has already committed by
                // then, so a failed insert leaves the table empty.
                boolean success = statement.executeUpdate() > 0;
                statement.close();
                connection.close();
                return success;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("addSystemTray：" + e.getMessage());
        }
        return false;
    }

    /**
     * 获取系统托盘选项。
     * @return 系统托盘信息
     */
    public synchronized SystemTrayTable getSystemTray() {
        try {
            String sql = "SELECT * FROM U_SYSTEM_TRAY";
            Connection connection = getConnection();
            if (null != connection) {
                Statement statement = connection.createStatement();
                ResultSet set = statement.executeQuery(sql);
                // Stays null only when the query fails. Otherwise a table object is returned even
                // when no row is stored.
                SystemTrayTable table = null;
                if (null != set) {
                    // An empty table gives choice 0 and remember 0, so the close dialog asks.
                    table = new SystemTrayTable();
                    if (set.next()) {
                        table.setUserChoice(set.getInt(1));
                        table.setRememberChoice(set.getInt(2));
                    }
                    set.close();
                }
                statement.close();
                connection.close();
                return table;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.logToFile("getSystemTray：" + e.getMessage());
        }
        return null;
    }

    /**
     * 删除系统托盘中的选项。<br>
     * 当需要系统托盘重新选择时，则将之前的数据进行清空处理。<br>
     * @return 是否删除成功
     */
    public synchronized boolean deleteSystemTray() {
        try {
            String delSql = "DELETE FROM U_SYSTEM_TRAY";
            Connection connection = getConnection();
            if (null != connection) {
                Statement delStatement = connection.createStatement();
                // executeUpdate returns the number of deleted rows, which is zero or more. success
                // is therefore true whenever the delete ran, even on an already empty table. This
                // catch only logs, without printing a stack trace.
                boolean success = delStatement.executeUpdate(delSql) >= 0;
                delStatement.close();
                connection.close();
                return success;
            }
        } catch (SQLException e) {
            LogUtil.logToFile("deleteSystemTray：" + e.getMessage());
        }
        return false;
    }

    /**
     * 清空缓存的用户与门户信息
     */
    public synchronized void reset() {
        // Only the in-memory caches are cleared and the stored rows remain. The next getPortalUrl
        // reloads the url from the table, while getName and getToken return null until
        // updateUserInfo sets them again.
        mName = null;
        mToken = null;
        mPortalUrl = null;
    }
}
