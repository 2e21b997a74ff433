/*
 * Keeps the signed-in user's connections in Firestore under users/{uid}/connections and mirrors
 * them into the local StoreDao and StoreStatusDao. onConnectionsSnapshot sorts document changes
 * into upserts and removals and checks each connection against its server. Only then do
 * syncConnections or removeConnections write the local rows. Order statuses are fetched into
 * StoreStatusDao per connection and deleted along with it. startListening must run before
 * stopListening, because the registration is lateinit.
 */
package com.tordabex.connections

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.os.Build
import com.tordabex.EventBus
import com.tordabex.MainApp
import com.tordabex.connection.ConnectionConfig
import com.tordabex.connection.QueryParams
import com.tordabex.connection.ServerConnection
import com.tordabex.managers.firestore.model.convertToUserFCConnection
import com.tordabex.notification.PushNotifications
import com.tordabex.util.ResponseParser
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import timber.log.Timber

class ConnectionRepository(
  private val mFireStore: FirebaseFirestore = FirebaseFirestore.getInstance()
) {

  /**
   * Set only in startListening; calling stopListening before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var mRegistrationFireStoreSnapshotListener: ListenerRegistration

  /**
   * The !! throws a NullPointerException when no user is signed in, so every Firestore method here
   * needs an authenticated session.
   */
  private val currentUser: FirebaseUser
    get() = FirebaseAuth.getInstance().currentUser!!

  fun fetchConnections(): Task<QuerySnapshot> {
    return mFireStore
      .collection("users")
      .document(currentUser.uid)
      .collection("connections")
      .get()
  }

  /**
   * The document id is the connection title, so a second connection with the same title overwrites
   * the first; StoreDao also uses the title as the connection uid.
   */
  fun saveConnection(connection: ConnectionConfig): Task<Void> {
    return mFireStore
      .collection("users")
      .document(currentUser.uid)
      .collection("connections")
      .document(connection.title)
      .set(connection.convertToUserFCConnection())
  }

  @SuppressLint("CheckResult")
  internal fun onConnectionsSnapshot(
    snapshots: QuerySnapshot,
    activity: Activity
  ) {
    val changes = snapshots.documentChanges
    // With no changes nothing is written, but the CONNECTION event is still published so observers
    // refresh.
    if (changes.isEmpty()) {
      MainApp.getInstance().eventBus.publishDatabaseEvent(EventBus.DatabaseEvent.CONNECTION)
      return
    }
    val upsertList = mutableListOf<ConnectionConfig>()
    val removeList = mutableListOf<ConnectionConfig>()
    // One StoreDao instance is shared by the update flow and the removal flow.
    val dao = com.tordabex.database.StoreDao(activity)
    for (change in changes) {
      when (change.type) {
        // Added and modified documents take the same path because syncConnections itself chooses
        // between upsert and insert.
        DocumentChange.Type.ADDED,
        DocumentChange.Type.MODIFIED -> {
          upsertList.add(documentToConnection(change.document))
        }
        DocumentChange.Type.REMOVED -> {
          removeList.add(documentToConnection(change.document))
        }
      }
    }

    // Both flows run together on the io scheduler. Merge ends on the first error, which reaches
    // ToastErrorHandler on the main thread. ConnectionRefreshAction runs only when both complete;
    // a missing side is replaced by an already completed Completable.
    Completable.merge(
      listOf(
        if (upsertList.isNotEmpty()) {
          buildUpdateFlow(upsertList, dao, activity)
        } else {
          Completable.complete()
        },
        if (removeList.isNotEmpty()) {
          buildRemovalFlow(removeList, dao, activity)
        } else {
          Completable.complete()
        }
      )
    )
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(ConnectionRefreshAction, ToastErrorHandler(activity))
  }

  private fun buildUpdateFlow(
    connections: List<ConnectionConfig>,
    dao: com.tordabex.database.StoreDao,
    activity: Activity
  ): Completable {
    // collect gathers every materialized check result into one list, so the local database is
    // written only after all servers have answered. NotificationsFlatMapper then syncs the
    // successful connections and turns the failures into the error.
    return Flowable.fromIterable(connections)
      .flatMap(ConnectionLoadFunction(this@ConnectionRepository, activity))
      .collect(EmptyNotifyListCallable, ItemCollector)
      .flatMapCompletable(NotificationsFlatMapper(this@ConnectionRepository, activity, dao))
  }

  internal fun loadConnection(connection: ConnectionConfig, activity: Activity): Single<ConnectionConfig> {
    // The network call runs at subscription time on whatever scheduler subscribes, so callers must
    // subscribe off the main thread.
    return Single.fromCallable(ConnectionCheckCallable(activity, connection)).map(ConnectionExtractor)
  }

  @SuppressLint("CheckResult")
  internal fun syncConnections(
    activity: Activity,
    dao: com.tordabex.database.StoreDao,
    connections: List<ConnectionConfig>
  ) {
    // Built on the application context rather than the activity passed in.
    val statusDao = com.tordabex.database.StoreStatusDao(
      MainApp.getInstance().applicationContext
    )
    for (connection in connections) {
      // Rows are keyed by title: an existing title is upserted, a new one is inserted. The
      // returned id is stored on the connection, and only a positive id goes on to push settings
      // and statuses.
      if (dao.existsByConnectionUid(connection.title)) {
        connection.connectionId = dao.upsert(connection)
      } else {
        connection.connectionId = dao.insert(connection)
      }
      if (connection.connectionId > 0) {
        // Fire and forget on the io scheduler: the result is ignored and errors are only logged.
        PushNotifications.fetchPushSettings(connection)
          .subscribeOn(Schedulers.io())
          .subscribe(NoOpConsumer, ErrorLogger)

        if (connection.active) {
          // Statuses are fetched only when none are stored for this id. The second hasConnection
          // re-queries, so saveConnection writes back to Firestore only when at least one status
          // row now exists.
          if (statusDao.hasConnection(connection.connectionId).not()) {
            fetchOrderStatuses(activity, connection, statusDao)
          }
          if (statusDao.hasConnection(connection.connectionId)) {
            saveConnection(connection)
          }
        }
      }
    }
  }

  internal fun removeConnections(
    dao: com.tordabex.database.StoreDao,
    connections: List<ConnectionConfig>
  ) {
    val statusDao = com.tordabex.database.StoreStatusDao(
      MainApp.getInstance().applicationContext
    )
    for (con in connections) {
      // The stored row found by the document title supplies the title and connectionId used for
      // the delete, the current-connection check and the status cleanup.
      val storeByConnectionUid = dao.getStoreByConnectionUid(con.title)
      dao.deleteByConnectionUid(storeByConnectionUid.title)
      // Clears the app's current connection when it is the one being removed.
      if (MainApp.getInstance().currentConnection != null &&
        MainApp.getInstance().currentConnection.title == storeByConnectionUid.title
      ) {
        MainApp.getInstance().clearCurrentConnection()
      }
      deleteOrderStatuses(storeByConnectionUid.connectionId, statusDao)
    }
  }

  @SuppressLint("CheckResult")
  private fun fetchOrderStatuses(
    activity: Activity,
    connection: ConnectionConfig,
    dao: com.tordabex.database.StoreStatusDao
  ) {
    // Sends a get_orders_statuses call synchronously, with stats off; the response is parsed as a
    // JSON array, and a null result saves nothing.
    val queryParams = QueryParams()
    queryParams.put("call_function", "get_orders_statuses")

    val serverConnection = ServerConnection()
    serverConnection.setActivity(activity)
    serverConnection.setStoreConfig(connection)
    serverConnection.setParams(queryParams)
    serverConnection.setStatsEnabled(false)
    val parseStatuses = ResponseParser.parseJsonArray(serverConnection.requestModule())
    if (parseStatuses != null) {
      val statusList = mutableListOf<ContentValues>()
      // Each entry becomes a row of conn_id, code from st_id and name from st_name. An entry
      // missing either key is logged and skipped, so [{st_id:"1",st_name:"New"},{st_id:"2"}] saves
      // one row.
      for (i in 0 until parseStatuses.length()) {
        try {
          val status = parseStatuses.getJSONObject(i)
          val values = ContentValues()
          values.put("conn_id", connection.connectionId)
          values.put("code", status.getString("st_id"))
          values.put("name", status.getString("st_name"))
          statusList.add(values)
        } catch (e: JSONException) {
          Timber.e(e)
        }
      }
      // Runs even when every entry failed, in which case it receives an empty list.
      saveOrderStatuses(dao, statusList)
    }
  }

  private fun saveOrderStatuses(
    dao: com.tordabex.database.StoreStatusDao,
    statusList: List<ContentValues>
  ) {
    dao.insertAll(statusList)
  }

  private fun deleteOrderStatuses(
    id: Int,
    dao: com.tordabex.database.StoreStatusDao
  ) {
    dao.deleteByConnection(id)
  }

  private fun buildRemovalFlow(
    connections: List<ConnectionConfig>,
    dao: com.tordabex.database.StoreDao,
    activity: Activity
  ): Completable {
    // A removed connection is also checked against its server first; only successful checks reach
    // removeConnections, and failures become the flow's error.
    return Flowable.fromIterable(connections)
      .flatMap(ConnectionFetchFunction(this@ConnectionRepository, activity))
      .collect(EmptyListCallable, ListAccumulator)
      .flatMapCompletable(NotificationsMapper(this@ConnectionRepository, dao))
  }

  /**
   * Watches the user's whole connections collection; FirestoreErrorHandler receives this
   * repository and the activity.
   */
  fun startListening(activity: Activity) {
    mRegistrationFireStoreSnapshotListener = mFireStore
      .collection("users")
      .document(currentUser.uid)
      .collection("connections")
      .addSnapshotListener(FirestoreErrorHandler(this, activity))
  }

  /**
   * Deletes each document by id; the returned tasks are not kept, so the caller cannot observe
   * completion or failure.
   */
  fun deleteConnectionDocuments(querySnapshot: QuerySnapshot) {
    for (documentSnapshot in querySnapshot.documents) {
      mFireStore
        .collection("users")
        .document(currentUser.uid)
        .collection("connections")
        .document(documentSnapshot.id)
        .delete()
    }
  }

  fun stopListening() {
    mRegistrationFireStoreSnapshotListener.remove()
  }

  fun deleteConnection(connectionUid: String): Task<Void> {
    return mFireStore
      .collection("users")
      .document(currentUser.uid)
      .collection("connections")
      .document(connectionUid)
      .delete()
  }

  /**
   * url and most boolean fields use !!, so a document missing one of them throws instead of
   * producing a partial connection.
   */
  private fun documentToConnection(document: DocumentSnapshot): ConnectionConfig {
    val connection = ConnectionConfig()
    var finalUrl = document.getString("url")!!

    // The scheme is stripped from the stored URL and decides the SSL protocol
    if (finalUrl.startsWith("https://")) {
      finalUrl = finalUrl.substring(8, finalUrl.length)
      connection.sslProtocol =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) "TLSv1.2" else "TLSv1.3"
    } else if (finalUrl.startsWith("http://")) {
      finalUrl = finalUrl.substring(7, finalUrl.length)
      connection.sslProtocol = "no SSL"
    }
    connection.host = finalUrl
    connection.title = document.id
    // retrieveNameAutomatically counts as true when it is missing, which gives 1; each boolean
    // becomes 1 or 0.
    connection.retrieveTitle = if (document.getBoolean("retrieveNameAutomatically") ?: true) 1 else 0
    connection.pushNewCustomer = if (document.getBoolean("notifyNewCustomerRegistration")!!) 1 else 0
    connection.pushNewOrder = if (document.getBoolean("notifyNewOrderCreation")!!) 1 else 0
    connection.userKey = document.getString("userName")
    connection.showProductThumb = if (document.getBoolean("showProductsThumbnails")!!) 1 else 0
    connection.storeTitle = document.getString("connectionName")
    connection.secret = document.getString("credentialsHash")
    connection.playNotificationSignal = if (document.getBoolean("loopNotificationSound")!!) 1 else 0

    val statusIds = document.get("notifiedOrderStatusesIds")
    if (statusIds is List<*>) {
      val notifyOrders = document.getBoolean("notifyOrderStatusChanges")!!
      // Example: notify on with no ids gives "-1", notify off with no ids gives "", ids [3, 5]
      // give "3|5". If the field is not a list, pushStatuses is left unset.
      if (notifyOrders && statusIds.isEmpty()) {
        connection.pushStatuses = "-1"
      } else if (statusIds.isEmpty()) {
        connection.pushStatuses = ""
      } else if (statusIds.isNotEmpty()) {
        connection.pushStatuses = statusIds.joinToString("|")
      }
    }
    // The connection counts as active only when notNotifiedOrderStatusIds is absent from the
    // document.
    connection.active = document.get("notNotifiedOrderStatusIds") == null
    return connection
  }

}
