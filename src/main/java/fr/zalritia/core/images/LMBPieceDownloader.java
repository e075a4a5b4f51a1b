/*
 * Downloads attachment files ("pieces") whose status is null or empty, at most 100 per run, one
 * after another. onPreExecute loads the list and reports its size. doInBackground starts a chain
 * in which each HTTP response triggers the download of the next index. As a result, the chain
 * keeps running on callback and helper threads after doInBackground has returned. Each piece is
 * marked "saved" or "error" and reported to the listener, or reported as existing on HTTP 404.
 * onTaskEnded receives the whole list once the chain reaches the end.
 */
package fr.zalritia.core.images;

import android.os.AsyncTask;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.LMBQueryPoolExecutor;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LMBPieceDownloader extends AsyncTask<Void, Void, Void> {

	private static final String TAG = LMBPieceDownloader.class.getSimpleName();
	private static final int MAX_PIECE_BY_ITERATION = 100;
	/**
	 * Timestamp taken in onPreExecute, used in end() to log the total duration.
	 */
	private long fullTime;
	private OnPieceTaskListener onPieceTaskListener;


	/**
	 * onPieceCreated is used for both saved and failed pieces, so receivers must read the "statut"
	 * field. onExistingPiece is used only for HTTP 404.
	 */
	public interface OnPieceTaskListener {
		void onTaskLaunched(int size);
		void onTaskEnded(List<LMBPieces> listPiece);
		void onPieceCreated(RoverCashProfile profile, LMBPieces piece);
		void onExistingPiece(RoverCashProfile profile, LMBPieces piece);
	}

	private RoverCashProfile profile;
	private List<LMBPieces> piece;


	public LMBPieceDownloader(RoverCashProfile profile, OnPieceTaskListener onPieceTaskListener)
	{
		this.profile = profile;
		this.onPieceTaskListener = onPieceTaskListener;
	}


	public void executeAsync() {
		executeOnExecutor(ThreadPoolsManager.ROVERCASH_IMAGES_EXECUTOR);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The 100 limit is written directly into the query.
		String query = "select * from pieces where statut is null or statut = ''  limit 100;";
		List objects = QueryExecutor.rawSelect(query);
		if (objects.size() > 0) {
			Log_Dev.article.i(getClass(), "onPreExecute", objects.size() + " pieces non téléchargées");
		}
		piece = LMBQueryPoolExecutor.setToList(LMBPieces.class, objects);
		if (onPieceTaskListener != null) {
			onPieceTaskListener.onTaskLaunched(piece.size());
		}
		fullTime = System.currentTimeMillis();
	}

	@Override
	protected Void doInBackground(Void... params) {

		// With nothing to do or no network, end() runs at once. The listener then gets onTaskEnded
		// with the list, with no status changed.
		if (piece.isEmpty() || !CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
			end();
		} else {
			download(0);
		}

		return null;
	}

	/**
	 * Recursive by index, with each call started from the previous response. For example, with 3
	 * pieces the calls are 0, 1, 2, then 3 equals the size and calls end().
	 */
	private void download(final int index) {
		if (index == piece.size()) {
			end();
		} else {
			final String API = ApiUtil.APIs.ROVERCASH_PIECE.toString();
			// This local shadows the list field, so inside the listener "piece" means the current
			// item only.
			final LMBPieces piece = this.piece.get(index);
			LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, API, new httpResponseListenerNew() {
				@Override
				public void onFailed(int status_code, String temp_result) {
					Log_Dev.article.e(LMBPieceDownloader.class, "download", "Warning " + status_code + " catched : " + temp_result);
					// For 404, the status is left untouched and the piece is reported as existing
					// instead.
					if (status_code == HttpURLConnection.HTTP_NOT_FOUND) {
						if (onPieceTaskListener != null) {
							onPieceTaskListener.onExistingPiece(profile, piece);
						}
					} else
					{
						piece.setData(
								"statut",
								"error");
						if (onPieceTaskListener != null) {
							onPieceTaskListener.onPieceCreated(profile, piece);
						}
					}
					// The chain continues after any failure, so one bad piece does not stop the
					// rest.
					download(index + 1);
				}

				@Override
				public void onSuccess(final HttpResponseNew httpResponse) {
					// The stream is written on a new thread. That thread then starts the next
					// request, so the files are written one at a time.
					Utils.ThreadUtils.createAndStart(getClass(), "onSuccess", new Runnable() {
						@Override
						public void run() {
							createPhotoFromStream(piece, httpResponse.stream);
							download(index + 1);
						}
					});
				}
			});
			request.setResponseType(HttpRequestNew.ResponseType.INPUT_STREAM);
			// 201 is treated as success alongside the request's default codes.
			request.addAcceptedSuccessCode(201);
			// The piece's UUID is passed to the GET call.
			request.executeGet(piece.getLmUuid());
		}
	}

	private void end() {
		if(piece.size() > 0){
			// TimeUnit.SECONDS.toSeconds returns its argument unchanged, so the value is
			// milliseconds, matching the "ms" label. For example, a start of 1000 and an end of
			// 3500 logs 2500ms.
			Log_Dev.article.d(getClass(), "createPhotoFromStream", "Downloading ended: " + piece.size() + " pieces has been traited in " +
					String.valueOf(TimeUnit.SECONDS.toSeconds(System.currentTimeMillis() - fullTime)) + "ms");

		}
		if(onPieceTaskListener != null){
			onPieceTaskListener.onTaskEnded(piece);
		}
	}

	private void createPhotoFromStream(LMBPieces piece, InputStream in) {
		File f = piece.getFile();
		try {
			f.delete();
			// If the parent path exists as a plain file, it is deleted so the directory can be
			// created. If the parent is missing, delete does nothing.
			if (!f.getParentFile().isDirectory())
				f.getParentFile().delete();
			FileUtils.createDir(f.getParent());
			FileUtils.createFile(f.getPath(), true);
			FileOutputStream out = new FileOutputStream(f.getPath());

			// Copies in 4096-byte chunks until read returns -1 at end of stream, writing only the
			// bytes read in each pass.
			int bufferSize = 1024 * 4;
			byte[] buffer = new byte[bufferSize];
			int ret = 0;
			while((ret = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, ret);
			}

			out.close();
			Log_Dev.article.i(getClass(), "createPhotoFromStream", "Saving piece file " + piece.getKeyValue()+"...");
			piece.setData(
					"statut",
					"saved");
			if (onPieceTaskListener != null) {
				onPieceTaskListener.onPieceCreated(profile, piece);
			}
		} catch (IOException | NullPointerException e) {
			// A NullPointerException is caught too, for example from a null stream or a missing
			// parent. In either case the file is removed, and the piece is marked "error" and
			// reported through onPieceCreated.
			Log_Dev.article.e(getClass(), "createPhotoFromStream", e);
			f.delete();
			piece.setData(
					"statut",
					"error");
			if(onPieceTaskListener != null){
				onPieceTaskListener.onPieceCreated(profile, piece);
			}
			e.printStackTrace();
		}
	}




}
