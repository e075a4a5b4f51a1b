/*
 * Maintenance window that lists the drawables declared in the commons R.drawable class, read by
 * reflection. The list can be narrowed by a name search, a name filter and a drawable-kind filter.
 * getView inflates the layout, reads the fields, wires the search bar and both spinners, then
 * installs a fresh ResourcePagingAdapter. That adapter asks for pages, and loadResources walks the
 * field array from a given index, keeping names that match and drawables that addForType accepts,
 * until it has 20. Any change to search, filter or type clears the recorded page starts and
 * rebuilds the adapter.
 */
package fr.zalritia.rovercash.maintenance;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.graphics.componants.SearchBar;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.maintenance.TestWindow;
import fr.zalritia.commons.ui.adapter.UnlimitedBaseAdapter;
import fr.zalritia.rovercash.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllResourcesDrawableWindow extends TestWindow {


	private View layout;
	private Spinner spinnerType;
	private Spinner spinnerFilters;
	/**
	 * With the default tous, addForType accepts every drawable kind.
	 */
	private ResourcesType type = ResourcesType.tous;
	/**
	 * At first, only names starting with "dr" are kept, until the filter spinner reports a
	 * selection.
	 */
	private ResourcesFilter filter = ResourcesFilter.DR;
	private Field[] drawablesFields;
    private List<ResourceObject> currentResources;
    private ListView listView;
	private String searchTerms = "";
	/**
	 * Page size, shared by loadResources and the paging adapter.
	 */
	private static int resroucePageSize = 20;
	/**
	 * Field index where the last loadResources scan stopped. Going forward this is one past the
	 * last field examined.
	 */
	private int lastScanIndex;
	/**
	 * Maps a page number to the field index where its downward scan starts, so later pages
	 * continue where earlier ones stopped.
	 */
	private SparseIntArray pageStarts = new SparseIntArray();

	AllResourcesDrawableWindow(Activity activity) {
		super(activity);
	}

	@Override
	public View getView() {
		layout = activity.getLayoutInflater().inflate(R.layout.all_drawable_resource_activity, null, false);
		spinnerType = (Spinner) layout.findViewById(R.id.type_spinner);
		spinnerFilters = (Spinner) layout.findViewById(R.id.resource_spinner);
        listView = (ListView) layout.findViewById(R.id.drawables_list);

		// Read once per getView. Paging indexes into this array, so its order must not change
		// while the adapter lives.
		drawablesFields = fr.zalritia.commons.R.drawable.class.getFields();
        // Upper bound for both loading loops.
        totalSize = drawablesFields.length;
		initSearchBar();
		initSpinnerFilters();
		initSpinnerType();

        refreshWithPaging();
		return layout;
	}

    private void refreshWithPaging(){
        // Stored starts were computed under the old search and filters, so they must be dropped
        // before the new adapter asks for pages.
        pageStarts.clear();
        ResourcePagingAdapter adapter = new ResourcePagingAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Scans fields from pageIndex until a page of 20 matches or the array ends; pageIndex is a
     * field index, not a match count, and the index where the scan stopped is kept in
     * lastScanIndex.
     */
    private List<ResourceObject> loadResources(int pageIndex, boolean isForward){ //si backward, pageIndex correspond à la fin
        // In a backward scan, i starts at the last field of the page and moves toward 0.
        int i = pageIndex;
        List<ResourceObject> finalResult = new ArrayList<>();
        switch (filter) {
            case DR:
                // Stops at a full page or at either end of the array. The i >= 0 check only
                // matters when scanning backward.
                while(finalResult.size() < resroucePageSize && totalSize > i && i >= 0) {
                    Field field = drawablesFields[i];
                    // DR requires the label as a prefix, while the default branch accepts it
                    // anywhere in the name.
                    if (field.getName().startsWith(filter.label)
                            && field.getName().contains(searchTerms)) {
                        try {
                            // The field's int value is used as the resource id. A failed lookup is
                            // printed and the field skipped without counting toward the page.
                            Drawable drawable = activity.getResources().getDrawable(field.getInt(null));
                            if (addForType(drawable))
                                finalResult.add(new ResourceObject(field.getName(), drawable));
                        } catch (Exception e) {
							e.printStackTrace();
                        }
                    }
                    // i moves after the field is checked, so a full forward page leaves i just
                    // past its twentieth match.
                    if(isForward) {
                        i++;
                    } else {
                        i--;
                    }
                }
                break;

            case ALL:
                while(finalResult.size() < resroucePageSize && totalSize > i && i >= 0) {
                    Field field = drawablesFields[i];
                    // ALL ignores its label and filters by search terms only.
                    if (field.getName().contains(searchTerms)) {
                        try {
                            Drawable drawable = activity.getResources().getDrawable(field.getInt(null));
                            if (addForType(drawable))
                                finalResult.add(new ResourceObject(field.getName(), drawable));
                        } catch (Exception e) {
							e.printStackTrace();
                        }
                    }
                    if(isForward) {
                        i++;
                    } else {
                        i--;
                    }
                }
                break;

            default:
                while(finalResult.size() < resroucePageSize && totalSize > i && i >= 0) {
                    Field field = drawablesFields[i];
                    if (field.getName().contains(filter.label)
                            && field.getName().contains(searchTerms)) {
                        try {
                            Drawable drawable = activity.getResources().getDrawable(field.getInt(null));
                            if (addForType(drawable))
                                finalResult.add(new ResourceObject(field.getName(), drawable));
                        } catch (Exception e) {
							e.printStackTrace();
                        }
                    }
                    if(isForward) {
                        i++;
                    } else {
                        i--;
                    }
                }
                break;
        }
        // Example: a forward scan from 0 whose twentieth match is field 57 leaves 58 here, so the
        // next page starts at 58. If the array runs out first, this equals totalSize.
        lastScanIndex = i;
        return finalResult;
	}

	private void initSearchBar(){
		SearchBar searchBar = new SearchBar(activity, (ViewGroup) layout.findViewById(R.id.search_bar_container),
				"resource", false, new SearchBar.SearchListener() {
			@Override
			public void onSearchCleared() {
				searchTerms = "";
				refreshWithPaging();
			}

			@Override
			public void launchSearch(String searchTerms) {
				// The qualified name is needed because the parameter hides the field.
				AllResourcesDrawableWindow.this.searchTerms = searchTerms;
                refreshWithPaging();
			}

            @Override
            public void onBarCodeScanned(String code) {

            }
        });
		searchBar.init();
	}

	private void initSpinnerFilters(){
		// The list follows enum order, so spinner position i maps to filters.get(i).
		final List<ResourcesFilter> filters = Arrays.asList(ResourcesFilter.values());
		LMBAdvancedSpinnerAdapter<ResourcesFilter> adapter =
				new LMBAdvancedSpinnerAdapter<>(filters);

		adapter.setBaseLayoutID(R.layout.spinner_text_16dp);
		adapter.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
		spinnerFilters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					// A position outside the list is ignored and the current filter kept.
					filter = filters.get(i);
                    refreshWithPaging();
				} catch (IndexOutOfBoundsException e){
					//Do nothing
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		spinnerFilters.setAdapter(adapter);


	}

	private void initSpinnerType(){
		final List<ResourcesType> filters = Arrays.asList(ResourcesType.values());
		LMBAdvancedSpinnerAdapter<ResourcesType> adapter =
				new LMBAdvancedSpinnerAdapter<>(filters);

		adapter.setBaseLayoutID(R.layout.spinner_text_16dp);
		adapter.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					type = filters.get(i);
                    refreshWithPaging();
				} catch (IndexOutOfBoundsException e){
					//Do nothing
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		spinnerType.setAdapter(adapter);
	}

	/**
	 * Appends a resource found off the main thread. The append and the refresh are posted to the
	 * main looper because adapter data must change on that thread.
	 */
	private OnResourceSlected listener = new OnResourceSlected() {
		@Override
		public void newResource(final ResourceObject resource) {
			postOnUIThread(new Runnable() {
				@Override
				public void run() {
					currentResources.add(resource);
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			});
		}
	};


	private enum ResourcesType{
		tous, images, backgrounds
	};

	private enum ResourcesFilter{
		/**
		 * Labels are substrings searched for in field names.
		 */
		ALL("Tous"),RED("red"), GREEN("green"), BORDER("border"), DR("dr");

		String label;

		ResourcesFilter(String filter) {
			label = filter;
		}
	}


	/**
	 * Shows currentResources one cell per entry. Items and ids are not exposed.
	 */
	private class DrawableResourceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return currentResources.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call, and convertView is not reused.
			View view = activity.getLayoutInflater().inflate(R.layout.drawable_resource_cell, parent, false);

			ResourceObject rObject = currentResources.get(position);

			TextView libelle = (TextView) view.findViewById(R.id.lib);
			libelle.setText(rObject.lib);

			Drawable resoruce = rObject.resource;

			// Gradients and layers become the cell background so their shape fills it, while any
			// other drawable goes into the image view.
			if(resoruce instanceof GradientDrawable || resoruce instanceof LayerDrawable)
				view.findViewById(R.id.background).setBackground(resoruce);
			else {
				// Names containing white or blanc get the gris colour behind the image.
				if(rObject.lib.contains("white") || rObject.lib.contains("blanc")){
					view.findViewById(R.id.background).setBackgroundColor(activity.getResources().getColor(R.color.gris));
				}
				ImageView image = (ImageView) view.findViewById(R.id.src);
				image.setImageDrawable(resoruce);
			}
			return view;
		}
	}


	/**
	 * Background loader that continues from lastLoadIndex and hands every match to the listener
	 * instead of returning a list.
	 */
	private class SearchAllResources extends AsyncTask<Void, Void, Void>{

		private OnResourceSlected listener;
		private SearchAllResources(OnResourceSlected listener){
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			// isRunning is true from start until onPostExecute runs on the main thread.
			isRunning = true;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			switch (filter){
				case ALL:
					// Loads a window of fields. Example: with fisrtVisibleItem 0 and limit 50,
					// fields 0 to 49 are examined and lastLoadIndex ends at 50.
					while(lastLoadIndex < totalSize && fisrtVisibleItem + limit > lastLoadIndex) {
						Field field = drawablesFields[lastLoadIndex];
						if (field.getName().contains(searchTerms)) {
							try {
								Drawable drawable = activity.getResources().getDrawable(field.getInt(null));
								if (addForType(drawable))
									listener.newResource(new ResourceObject(field.getName(), drawable));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						lastLoadIndex++;
					}
					break;

				case DR:
					while(lastLoadIndex < totalSize && fisrtVisibleItem + limit > lastLoadIndex) {
						Field field = drawablesFields[lastLoadIndex];
						if (field.getName().startsWith(filter.label)
								&& field.getName().contains(searchTerms)) {
							try {
								Drawable drawable = activity.getResources().getDrawable(field.getInt(null));
								if (addForType(drawable))
									listener.newResource(new ResourceObject(field.getName(), drawable));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						lastLoadIndex++;
					}
					break;

				default:
					while(lastLoadIndex < totalSize && fisrtVisibleItem + limit > lastLoadIndex) {
						Field field = drawablesFields[lastLoadIndex];
						if (field.getName().contains(filter.label)
								&& field.getName().contains(searchTerms)) {
							try {
								Drawable drawable = activity.getResources().getDrawable(field.getInt(null));
								if (addForType(drawable))
									listener.newResource(new ResourceObject(field.getName(), drawable));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						lastLoadIndex++;
					}
					break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			isRunning = false;
		}
	}

	private interface OnResourceSlected{
		void newResource(ResourceObject resource);
	}

	/**
	 * Posts through a handler bound to the main looper, whatever thread calls it.
	 */
	private synchronized void postOnUIThread(Runnable runnable){
		handler.post(runnable);
	}

	private int limit = 50;
	private int lastLoadIndex=0;
	private int totalSize;
	private int fisrtVisibleItem=0;
	private Handler handler = new Handler(Looper.getMainLooper());

	private boolean isRunning = false;



	private class ResourceObject{
		String lib;
		Drawable resource;

		ResourceObject(String lib, Drawable resource) {
			this.lib = lib;
			this.resource = resource;
		}
	}

	/**
	 * backgrounds accepts GradientDrawable and LayerDrawable, and images accepts BitmapDrawable.
	 * Any other kind passes only under tous.
	 */
	private boolean addForType(Drawable resource){
		if(type == ResourcesType.tous)
			return true;

		if(type == ResourcesType.backgrounds &&
				(resource instanceof GradientDrawable || resource instanceof LayerDrawable))
			return true;

		if (type == ResourcesType.images && resource instanceof BitmapDrawable)
			return true;

		return false;
	}

    private class ResourcePagingAdapter extends UnlimitedBaseAdapter<ResourceObject>{

        public ResourcePagingAdapter() {
            super(listView, resroucePageSize);
            // The first page is requested as soon as the adapter is built.
            getNextPage();
        }

        @Override
        public View generateLine(ResourceObject resource, int position, View convertView, ViewGroup parent) {
            // Builds the same cell as DrawableResourceAdapter.getView.
            View view = activity.getLayoutInflater().inflate(R.layout.drawable_resource_cell, parent, false);
            TextView libelle = (TextView) view.findViewById(R.id.lib);
            libelle.setText(resource.lib);
            Drawable resoruce = resource.resource;
            if(resoruce instanceof GradientDrawable || resoruce instanceof LayerDrawable)
                view.findViewById(R.id.background).setBackground(resoruce);
            else {
                if(resource.lib.contains("white") || resource.lib.contains("blanc")){
                    view.findViewById(R.id.background).setBackgroundColor(activity.getResources().getColor(R.color.gris));
                }
                ImageView image = (ImageView) view.findViewById(R.id.src);
                image.setImageDrawable(resoruce);
            }
            return view;
        }

        @Override
        protected void getNextDownPage(int pageIndex) {
            // Downward page n starts where the scan of page n - 1 stopped, or at field n * 20 if
            // unknown.
            int start = pageStarts.get(pageIndex, pageIndex * resroucePageSize);
            List<ResourceObject> result = loadResources(start, true);
            // Page 0 thus starts at 0 even when no start was stored.
            pageStarts.put(pageIndex, start);
            // Example: if page 0's scan stopped at 58, page 1 is recorded as starting at 58.
            pageStarts.put(pageIndex + 1, lastScanIndex);
            onResult(result);
        }

        @Override
        protected void getNextUpPage(int pageIndex) {
            // Upward page n scans backward from the last field of that page and walks toward 0.
            int end = pageStarts.get(pageIndex + 1, (pageIndex + 1) * resroucePageSize) - 1;
            onResult(loadResources(end, false));
        }
    }
}
