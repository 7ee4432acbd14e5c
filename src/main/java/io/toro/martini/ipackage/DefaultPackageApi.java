/*
 * Wraps a Retrofit-generated HttpPackageApi client to list, fetch, create, configure, upload,
 * download, delete, start, stop, load, unload and read logs of packages on a remote server. Each
 * async method maps a successful HTTP response to its body, and on any other outcome throws
 * whatever exceptionParser builds from the response and failure. Each blocking method calls get()
 * on its async twin and turns InterruptedException or ExecutionException into an empty result,
 * false, or an ApiServiceException, with the choice varying per method. The only state is the
 * client and parser fixed in the constructor.
 */
package io.toro.martini.ipackage;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;
import io.toro.martini.ResourceNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implementation that connects to the Package API.
 */
public class DefaultPackageApi implements PackageApi {

	private static final Logger logger = LoggerFactory.getLogger(DefaultPackageApi.class);
	/**
	 * Created once from the Retrofit instance and used for every remote call; protected, so
	 * subclasses can reach the endpoints directly.
	 */
	protected final HttpPackageApi api;
	/**
	 * Inside each handle stage it receives the response (null when the call itself failed) and the
	 * throwable (null when the server answered with a non-success status). It must return an
	 * unchecked exception, since the result is thrown from a lambda.
	 */
	private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

	public DefaultPackageApi(Retrofit retrofit,
							 BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
		// Checked before create() so a null Retrofit fails with a named message.
		Preconditions.checkNotNull(retrofit, "null retrofit");
		this.api = retrofit.create(HttpPackageApi.class);
		this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exceptionParser");
	}

	@Override
	public Page<Package> getPackages(PackageSearchParam param, Pageable pageable) {
		Page<Package> packages;
		try {
			packages = getPackagesAsync(param, pageable).get();
		} catch (InterruptedException | ExecutionException ex) {
			logger.debug("Failed to fetch packages from server", ex);
			packages = Page.empty();
		}
		return packages;
	}

	@Override
	public CompletableFuture<Page<Package>> getPackagesAsync(PackageSearchParam param, Pageable pageable) {
		// Only the page number, page size and name filter are sent; a null param or pageable
		// throws NullPointerException here, before any request is made.
		CompletableFuture<Response<PaginatedPackage>> future = api.getPackages(pageable.getPageNumber(),
				pageable.getPageSize(),
				param.name());
		return future.handle((response, ex) -> {
			if (response != null && response.isSuccessful()) {
				PaginatedPackage page = response.body();
				// Page metadata comes from the server's payload via toPageable() and
				// totalResults(), not from the pageable that was requested.
				return new DefaultPage<Package>(page.items(), page.toPageable(), page.totalResults());
			}
			// Throwing inside handle completes the returned future exceptionally; get() then
			// reports it as an ExecutionException whose cause is this exception.
			throw exceptionParser.apply(response, ex);
		});
	}

	@Override
	public Optional<Package> getPackage(String name) {
		Package found = null;
		try {
			found = getPackageAsync(name).get();
		} catch (InterruptedException | ExecutionException ex) {
			// Not-found and every other failure both end here, so the caller gets Optional.empty()
			// with only a debug log.
			logger.debug("Failed to fetch package '{}' from server", name, ex);
		}

		return Optional.ofNullable(found);
	}

	@Override
	public CompletableFuture<Package> getPackageAsync(String name) {
		CompletableFuture<Response<Package>> future = api.getPackageByName(name);
		return future.handle((response, ex) -> {
			if (response != null && response.isSuccessful()) {
				return response.body();
			}
			throw exceptionParser.apply(response, ex);
		});
	}

	@Override
	public Package createPackage(String name, String marketplaceId) {
		// Defaults a new package to version 1.0.0 in the STARTED state.
		return createPackage(Package.CreateRequest.create(name, marketplaceId,
				"1.0.0", PackageState.STARTED));
	}

	@Override
	public Package createPackage(Package.CreateRequest request) {
		Package pkg = null;
		try {
			pkg = createPackageAsync(request).get();
		} catch (InterruptedException | ExecutionException ex) {
			// An ApiServiceException built by exceptionParser is rethrown unchanged. Anything
			// else, including interruption whose cause is normally null, is wrapped, and the root
			// cause's message goes into the text.
			if (ex.getCause() != null) {
				Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
			}
			Throwable cause = Throwables.getRootCause(ex);
			throw new ApiServiceException("Unable to create package from request '" + request + "'" +
					" (" + cause.getMessage() + ")", ex);
		}
		return pkg;
	}

	@Override
	public CompletableFuture<Package> createPackageAsync(String name, String marketplaceId) {
		return createPackageAsync(Package.CreateRequest.create(name, marketplaceId,
				"1.0.0", PackageState.STARTED));
	}

	@Override
	public CompletableFuture<Package> createPackageAsync(Package.CreateRequest request) {
		// Thrown synchronously as IllegalArgumentException, not through the returned future.
		Preconditions.checkArgument(request != null, "request can't be null");
		CompletableFuture<Response<Package>> future = api.savePackage(request);
		return future.handle((response, ex) -> {
			if (response != null && response.isSuccessful()) {
				return response.body();
			}
			throw exceptionParser.apply(response, ex);
		});
	}

	@Override
	public Package configurePackage(String name, Package.Configuration configuration) {
		try {
			return configurePackageAsync(name, configuration).get();
		} catch (InterruptedException e) {
			// Unlike the other blocking methods, interruption here becomes a plain
			// RuntimeException.
			throw new RuntimeException("Configuration request was interrupted", e);
		} catch (ExecutionException e) {
			Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
			// Any other cause is wrapped, and its toString(), not just its message, goes into the
			// text.
			throw new ApiServiceException("Configuration failed (" + e.getCause() + ")", e.getCause());
		}

	}

	@Override
	public CompletableFuture<Package> configurePackageAsync(String name, Package.Configuration configuration) {
		Preconditions.checkArgument(configuration != null, "null configuration");
		CompletableFuture<Response<Package>> future = api.configurePackage(name, configuration);
		return future.handle((response, ex) -> {
			if (response != null && response.isSuccessful()) {
				return response.body();
			}
			throw exceptionParser.apply(response, ex);
		});
	}

	@Override
	public CompletableFuture<List<Package>> uploadPackageAsync(File file) {
		// Upload defaults are LOADED for the imported state and true for replaceExisting; the
		// overloads chain down to the three-argument form.
		return uploadPackageAsync(file, PackageState.LOADED);
	}

	@Override
	public CompletableFuture<List<Package>> uploadPackageAsync(File file, PackageState stateOnImport) {
		return uploadPackageAsync(file, stateOnImport, true);
	}

	@Override
	public CompletableFuture<List<Package>> uploadPackageAsync(File file, boolean replaceExisting) {
		return uploadPackageAsync(file, PackageState.LOADED, replaceExisting);
	}

	@Override
	public CompletableFuture<List<Package>> uploadPackageAsync(File file, PackageState stateOnImport,
															   boolean replaceExisting) {
		// Create RequestBody
		RequestBody filePart = RequestBody.create(MediaType.parse("application/octet-stream"),file);
		// The state and the flag travel as text/plain bodies holding their string forms, for
		// example "LOADED" and "true".
		RequestBody startOnImportPart = RequestBody.create(MediaType.parse("text/plain"), stateOnImport + "");
		RequestBody replaceExistingPart = RequestBody.create(MediaType.parse("text/plain"), replaceExisting + "");
		// Try importing the package
		CompletableFuture<Response<List<Package>>> future = api.uploadPackage(filePart,
				startOnImportPart, replaceExistingPart);
		// On success the result is the list of packages the server reports as imported from the
		// archive.
		return future.handle((response, ex) -> {
			if (response != null && response.isSuccessful()) {
				return response.body();
			}
			throw exceptionParser.apply(response, ex);
		});
	}
	@Override
	public List<Package> uploadPackage(File file) {
		return uploadPackage(file, PackageState.LOADED);
	}

	@Override
	public List<Package> uploadPackage(File file, PackageState stateOnImport) {
		return uploadPackage(file, stateOnImport, true);
	}

	@Override
	public List<Package> uploadPackage(File file, boolean replaceExisting) {
		return uploadPackage(file, PackageState.LOADED, replaceExisting);
	}

	@Override
	public List<Package> uploadPackage(File file, PackageState stateOnImport, boolean replaceExisting) {
		// Only null and existence are checked; the failure is an IllegalArgumentException raised
		// before any request.
		Preconditions.checkArgument(file != null && file.exists(), "Must be a valid zip file");
		List<Package> importedPackages = null;
		try {
			importedPackages = uploadPackageAsync(file, stateOnImport, replaceExisting).get();
		} catch (InterruptedException ex) {
			logger.warn("Uploading of packages was interrupted");
			// Interruption is logged as a warning and yields an empty list instead of an
			// exception.
			importedPackages = Collections.emptyList();
		} catch (ExecutionException ex) {
			if(ex.getCause() != null) {
				// Unchecked causes, including the parser's ApiServiceException, propagate as they
				// are; checked causes are wrapped with the file in the message.
				Throwables.throwIfUnchecked(ex.getCause());
			}
			throw new ApiServiceException("Unable to upload package from packages from file " + file, ex);
		}
		return importedPackages;
	}

	@Override
	public void downloadPackages(Collection<String> packageNames, boolean includePackageProperties,
								 OutputStream outputStream
								) {
		try {
			// Blocks until the whole response body has been copied into outputStream; this class
			// never closes that stream.
			downloadPackagesAsync(packageNames, includePackageProperties, outputStream).get();
		} catch (InterruptedException | ExecutionException ex) {
			if(ex.getCause() != null) {
				Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
			}
			Throwable cause = Throwables.getRootCause(ex);
			throw new ApiServiceException("Unable to download packages (" + cause.getMessage() +")", ex);
		}
	}

	@Override
	public CompletableFuture<Void> downloadPackagesAsync(Collection<String> packageNames,
														 boolean includePackageProperties, OutputStream outputStream)  {
		return api.downloadPackages(packageNames, includePackageProperties)
				.handle((response, ex) -> {
					if (response != null && response.isSuccessful()) {
						// try-with-resources closes only the response's input stream; the caller's
						// outputStream stays open.
						try (InputStream is = response.body().byteStream()) {
							ByteStreams.copy(is, outputStream);
						} catch (IOException e) {
							// Wrapping in CompletionException lets the IOException leave the
							// lambda. get() unwraps it, so downloadPackages sees an
							// ExecutionException whose cause is the IOException, and puts that
							// message in its ApiServiceException.
							throw new CompletionException("Failed to write package zip(s) to output stream", e);
						}
						// null is the only value a Void future can carry.
						return null;
					}
					throw exceptionParser.apply(response, ex);
				});
	}

	@Override
	public boolean deletePackage(Package thePackage) {
		// A null package gives false with no request made.
		return  thePackage != null && deletePackage(thePackage.name());
	}

	@Override
	public boolean deletePackage(String packageName) {
		boolean packageDeleted = false;
		// A null or empty name returns false without contacting the server.
		if(packageName == null || packageName.isEmpty()) {
			return false;
		}
		try {
			// The async form yields true for any successful status, so false here comes only from
			// the early return, interruption, or not-found.
			packageDeleted = deletePackageAsync(packageName).get();
		} catch (InterruptedException ex) {
			// Just return false in this case
		} catch (ExecutionException ex) {
			// Package not found!
			if(ex.getCause() instanceof ResourceNotFoundException) {
				// Depends on exceptionParser producing ResourceNotFoundException; any other cause
				// is thrown, not reported as false.
				return false;
			}
			if(ex.getCause() != null) {
				Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
			}
			Throwable cause = Throwables.getRootCause(ex);
			throw new ApiServiceException("Unable to delete package '" + packageName +
					"' (" + cause.getMessage() + ")", ex);
		}
		return packageDeleted;
	}

	@Override
	public CompletableFuture<Boolean> deletePackageAsync(String name) {
		return api.deletePackageByName(name)
				.handle((response, ex) -> {
					if (response != null && response.isSuccessful()) {
						// The response body is ignored; the status alone decides success.
						return true;
					}
					throw exceptionParser.apply(response, ex);
				});
	}

	@Override
	public void startPackage(String packageName) {
		// A null or empty name is silently ignored, with no request and no exception.
		if(packageName == null || packageName.isEmpty()) {
			return;
		}
		try {
			startPackageAsync(packageName).get();
		} catch (InterruptedException | ExecutionException ex) {
			// The parser's ApiServiceException is rethrown as is; other failures, interruption
			// included, are wrapped with the package name.
			if(ex.getCause() != null) {
				Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
			}
			throw new ApiServiceException("Unable to start package " + packageName, ex);
		}
	}

	@Override
	public void startPackage(Package thePackage) {
		// A null package is ignored, matching the name overload's handling of null and empty
		// names.
		if(thePackage != null) {
			startPackage(thePackage.name());
		}
	}

	@Override
	public CompletableFuture<Void> startPackageAsync(String name) {
		return api.startPackageByName(name)
				.handle((response, ex) -> {
					// Only the status matters; the body of a start response is never read.
					if (response != null && response.isSuccessful()) {
						return null;
					}
					throw exceptionParser.apply(response, ex);
				});
	}

	@Override
	public void stopPackage(Package thePackage) {
		// Delegates by name, so the empty-name and error rules of the String overload apply.
		if(thePackage != null) {
			stopPackage(thePackage.name());
		}
	}

	@Override
	public void stopPackage(String packageName) {
		if(packageName == null || packageName.isEmpty()) {
			return;
		}
		try {
			stopPackageAsync(packageName).get();
		} catch (InterruptedException | ExecutionException ex) {
			// Same translation as startPackage: parsed errors pass through, everything else
			// becomes an ApiServiceException naming the package.
			if(ex.getCause() != null) {
				Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
			}
			throw new ApiServiceException("Unable to stop package " + packageName, ex);
		}
	}

	@Override
	public CompletableFuture<Void> stopPackageAsync(String name) {
		return api.stopPackageByName(name)
				.handle((response, ex) -> {
					if (response != null && response.isSuccessful()) {
						return null;
					}
					throw exceptionParser.apply(response, ex);
				});
	}

	@Override
	public void loadPackage(Package thePackage) {
		if(thePackage != null) {
			// Delegates by name; null is ignored.
			loadPackage(thePackage.name());
		}
	}

	@Override
	public void loadPackage(String packageName) {
		if(packageName == null || packageName.isEmpty()) {
			return;
		}
		try {
			loadPackageAsync(packageName).get();
		} catch (InterruptedException | ExecutionException ex) {
			// Parsed errors pass through, and interruption or other causes are wrapped with the
			// package name.
			if(ex.getCause() != null) {
				Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
			}
			throw new ApiServiceException("Unable to load package " + packageName, ex);
		}
	}

	@Override
	public CompletableFuture<Void> loadPackageAsync(String name) {
		return api.loadPackageByName(name)
				.handle((response, ex) -> {
					if (response != null && response.isSuccessful()) {
						return null;
					}
					throw exceptionParser.apply(response, ex);
				});
	}

	@Override
	public void unloadPackage(Package thePackage) {
		if(thePackage != null) {
			// Delegates by name; null is ignored.
			unloadPackage(thePackage.name());
		}
	}

	@Override
	public void unloadPackage(String packageName) {
		if(packageName == null || packageName.isEmpty()) {
			return;
		}
		try {
			unloadPackageAsync(packageName).get();
		} catch (InterruptedException | ExecutionException ex) {
			// Same error handling as loadPackage.
			if(ex.getCause() != null) {
				Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
			}
			throw new ApiServiceException("Unable to unload package " + packageName, ex);
		}
	}

	@Override
	public CompletableFuture<Void> unloadPackageAsync(String name) {
		return api.unloadPackageByName(name)
				.handle((response, ex) -> {
					if (response != null && response.isSuccessful()) {
						return null;
					}
					throw exceptionParser.apply(response, ex);
				});
	}

	@Override
	public void writePackageLogs(String packageName, OutputStream sink) {
		try {
			// Blocks until the log body has been copied into sink; sink is not closed here.
			writePackageLogsAsync(packageName, sink).get();
		} catch (InterruptedException ex) {
			throw new ApiServiceException("Request to fetch logs of '" +packageName + "' was interrupted", ex);
		} catch (ExecutionException ex) {
			// Unlike the other methods, even the parser's ApiServiceException is wrapped here, and
			// the root of the cause chain becomes the new cause.
			throw new ApiServiceException("Failed to fetch logs of '" +packageName + "'",
					Throwables.getRootCause(ex));
		}
	}

	@Override
	public CompletableFuture<Void> writePackageLogsAsync(String packageName, OutputStream sink) {
		return api.writePackageLogs(packageName)
				.handle((response, ex) -> {
					// The copy runs inside the handle stage; false means there was no successful
					// response, so the parser is applied.
					if (writeLogsFromResponse(sink, response)) {
						return null;
					}
					throw exceptionParser.apply(response, ex);
				});
	}

	/**
	 * Returns true only after the whole body has been copied, and false for a null or non-success
	 * response. An IOException leaves as a CompletionException, and the future reports it as the
	 * IOException.
	 */
	private boolean writeLogsFromResponse(OutputStream sink, Response<ResponseBody> response) {
		if(response != null && response.isSuccessful()) {
			try (InputStream is = response.body().byteStream()) {
				ByteStreams.copy(is, sink);
			} catch (IOException e) {
				throw new CompletionException("Failed to write logs to output stream", e);
			}
			return true;
		}
		return false;
	}

}
