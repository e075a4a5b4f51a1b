/*
 * Keeps a document's lines as a list of M and finds child lines by parent id or by composition
 * rule. It copies lines, with their composition children, from another document, and looks up
 * linked documents in the database. A copy goes through createLineFrom and addDocLineStdImpl,
 * which the subclass provides. The callback passed to addDocLineStdImpl finishes the copy: it sets
 * the parent, copies children recursively and points composition ids at the new lines. The can
 * flag is shared state: trySave and enableSave call doSaveOrUpdate only while it is true.
 */
package fr.zalritia.core.model.document;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.LMBQueryPoolExecutor;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModelWithContent;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class LMBAbstractDocument<M extends LMBDocLineWithCarac> extends LMBMetaModelWithContent implements Parcelable {

	public abstract boolean doSaveOrUpdate();
	public abstract long addDocLineStdImpl(final M lineToImport, final OnResultAddDocLine onResultAddDcLine);
	abstract M createLineFrom(LMBDocLineWithCarac parentLineToLinked, BigDecimal quantity, int nbDecimales);
	public abstract String getDocTypeString();
	public abstract boolean hasRelatedDocs();
	public abstract List<LMBAbstractDocument> getAllRelatedDocs();
	public abstract LMBWrapper.WrapperType getWrapperType();

	/**
	 * When false, trySave does nothing; it starts true, and enableSave(true) sets it and saves at
	 * once.
	 */
	protected boolean can = true;

	public LMBAbstractDocument(){
		super();
	}

	public LMBAbstractDocument(HashMap<String,Object> content){
		super(content);
	}

	protected LMBAbstractDocument(Parcel p) {
		super(p);
	}

	/**
	 * Returns the shared content list itself, cast to List<M>, so adding or removing through it
	 * changes the document.
	 */
	@Override
	public synchronized List<M> getContentList() {
		return (List<M>) contentList;
	}

	@Override
	public synchronized List<M> getContentListCopy() {
		// A shallow copy: a new list holding the same line objects, and a null content list stays
		// null.
		return contentList == null ? null : new ArrayList<M>((List<M>) contentList);
	}

	@Override
	public M getLine(int index) {
		return (M) contentList.get(index);
	}

	/**
	 * Turning saving on saves immediately through doSaveOrUpdate; turning it off saves nothing.
	 */
	public synchronized void enableSave(boolean can){
		this.can = can;
		if(can) doSaveOrUpdate();
	}

	public void trySave(){
		if(can) doSaveOrUpdate();

	}


	/**
	 * Retourne si la ligne donnée est deja présente sur le document courrant.
	 */
	public boolean containsSameDocLine(M doc) {
		M currentLine;
		// Stops at the first line that isSameAs reports equal, with false as its second argument;
		// an empty document gives false.
		for (int i = 0, vide = getSize(); i < vide; i++) {
			currentLine = getLine(i);
			if (currentLine.isSameAs(doc, false)) {
				return true;
			}
		}
		return false;
	}

	public List<M> getAllChildrenLines(M line){
		// Collects lines whose parent id equals the given line's key, recursing into those that
		// are composants, so each child is followed by its own children. For example, if A has
		// children B (a composant) and C, B has child D, and B comes before C in the content, the
		// result is [B, D, C].
		ArrayList<M> lines = new ArrayList<>();
		for(M l : getContentList()){
			if(line.getKeyValue() == l.getIdParentLine()){
				lines.add(l);
				if(l.isComposant()){
					lines.addAll(getAllChildrenLines(l));
				}
			}
		}
		return lines;
	}

	public List<M> getChildLinesOf(ArticleComposition.Regle regle, M carac) {
		// Only the first composition entry with the given rule is used; with no such entry the
		// list stays empty and no line matches.
		List<Long> idsEnfants = new ArrayList<>();
		for (DocLineComposition dlc : carac.getComposition()){
			if(dlc.getRegle() == regle){
				idsEnfants = dlc.getIds();
				break;
			}
		}
		List<M> l = new ArrayList<M>();
		if(!idsEnfants.isEmpty()) {
			// Matching lines come back in content order, not in the order of the composition ids.
			for (LMBDocLineWithCarac lineCourrante : getContentList()) {
				if (idsEnfants.contains(lineCourrante.getKeyValue())) {
					l.add((M) lineCourrante);
				}
			}
		}
		return l;
	}


	public long addLineFrom(LMDocument sourceDoc, LMBDocLineWithCarac lineToimport, int nbDecimales) {
		// These overloads default the quantity to the source line's quantity and the parent to the
		// source line's parent id; the first two pass no listener.
		return addLineFrom(sourceDoc, lineToimport, lineToimport.getQuantity(), nbDecimales);
	}

	public long addLineFrom(LMDocument sourceDoc, LMBDocLineWithCarac lineToimport, BigDecimal quantity, int nbDecimales) {
		return addLineFrom(sourceDoc, lineToimport, quantity, nbDecimales, lineToimport.getIdParentLine(), null);
	}

	public long addLineFrom(LMDocument sourceDoc, LMBDocLineWithCarac lineToimport, BigDecimal quantity, int nbDecimales, OnLineAddedListener listener) {
		return addLineFrom(sourceDoc, lineToimport, quantity, nbDecimales, lineToimport.getIdParentLine(), listener);
	}

	public void refreshContentIdDoc() {
		// Stamps every line with this document's key, for example once the document has received
		// its key.
		for (LMBDocLine line : getContentList()) {
			line.setIdDocument(getKeyValue());
		}
	}

	protected long addLineWithoutCompo(final LMBDocLineWithCarac lineToimport, BigDecimal quantity, final int nbDecimales, final long idParent, final OnLineAddedListener listener) {
		// Copies a single line without its composition children; the callback notifies the
		// listener, then tries one save.
		final OnResultAddDocLine onResult = new OnResultAddDocLine("addLineWithoutCompo") {
			@Override
			public void ADDED(LMBDocLineWithCarac line) {
				if(listener != null) listener.lineAdded(lineToimport,line);
				if(idParent>0){
					// When a parent id was given, the new line's parent is set to 0.
					line.setIdParentLine(0);
				}
				trySave();
			}

            @Override
            public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject a, BigDecimal q, LMBDocLineWithCarac line) {
                // Finishing associated articles is handled exactly like a plain add.
                ADDED(line);
            }

            @Override
			public boolean NOT_ADDED_PERSONNALISATION(LMBDocLineWithCarac line) {
				return false;
			}
		};
		M newlineWithoutCompo = createLineFrom(lineToimport, quantity, nbDecimales);
		return addDocLineStdImpl(newlineWithoutCompo, onResult);


	}

	private long addLineFrom(final LMDocument sourceDoc, final LMBDocLineWithCarac originLine, final BigDecimal quantity, final int nbDecimales, final long idParent, final OnLineAddedListener listener) {
		// The return value of the recursive call is stored as the child's new id, so the
		// composition rewrite depends on addDocLineStdImpl returning the created line's key.
		final OnResultAddDocLine onResult = new OnResultAddDocLine("addLineFrom") {
			@Override
			public void ADDED(final LMBDocLineWithCarac newLine) {
				if(listener != null) listener.lineAdded(originLine,newLine);
				if(idParent>0){
					// The parent is set after the listener has seen the new line.
					newLine.setIdParentLine(idParent);
				}
				//Gestion compo;
				List<DocLineComposition> sourceCompo = originLine.getComposition();
				if(!sourceCompo.isEmpty()) {
					// Maps each source child's key to the key of its copy; the recursive copies
					// below fill it.
					Map<Long, Long> sourceToCreatedId = new HashMap<>();
					boolean saveEnabled = false;
					boolean saveWasOn = can;
					// Components are copied first, then variable components. The first group with
					// children turns saving on, which also saves once, and any later group turns
					// it off; after the new composition is set, saving is put back as it was.
					for (ArticleComposition.Regle regle : new ArticleComposition.Regle[]{ArticleComposition.Regle.Composants, ArticleComposition.Regle.ComposantVariable}) {
						// Children are read from sourceDoc, using the ids in the source line's
						// composition.
						List<LMBDocLineWithCarac> childrenLineOf = sourceDoc.getChildLinesOf(regle, originLine);
						if (childrenLineOf.size() > 0) {
							if (saveEnabled){
								enableSave(false);
							}else {
								enableSave(true);
								saveEnabled = true;
							}
							for (LMBDocLineWithCarac childLine : childrenLineOf) {
								// Each child is copied with the same quantity and with the new
								// line as parent; the recursion also copies grandchildren.
								Long newChildLineId = addLineFrom(sourceDoc, childLine, quantity, nbDecimales, newLine.getKeyValue(), listener);
								sourceToCreatedId.put(childLine.getKeyValue(), newChildLineId);
							}
						}
					}
					// Saving stays off while the new composition is built, and is restored
					// afterwards; if it was on, the restore saves once with the new composition.
					enableSave(false);
					List<DocLineComposition> newCompo = new ArrayList<>();
					for(DocLineComposition oldDlc : originLine.getComposition()){
						// Ids of entries other than ComposantsSans are mapped to the copies: a
						// source entry Composants [10, 11] whose children were copied as 42 and 43
						// becomes Composants [42, 43]. ComposantsSans entries are kept as they
						// are, since their ids were not copied.
						if(oldDlc.getRegle() != ArticleComposition.Regle.ComposantsSans){
							List<Long> newIds = new ArrayList<>();
							for(Long oldDocLineId : oldDlc.getIds()){
								newIds.add(sourceToCreatedId.get(oldDocLineId));
							}
							newCompo.add(new DocLineComposition(oldDlc.getRegle(), newIds));
						}else{
							newCompo.add(oldDlc);
						}
					}
					newLine.setDocLineCompositions(newCompo);
					enableSave(saveWasOn);
				}else
					trySave();
			}
		};

		M newLine = createLineFrom(originLine, quantity, nbDecimales);
		return addDocLineStdImpl(newLine, onResult);
	}



	public interface OnLineAddedListener{
		/**
		 * Called for every copied line, children included, with the source line and its new copy.
		 */
		void lineAdded(LMBDocLineWithCarac source, LMBDocLineWithCarac newLine);
	}

	public interface RCResultAddArticleListener {
		/**
		 * Both methods have defaults, so implementers override only what they need.
		 */
		default void onDone(long id) {
			//Nothing by default
		}

		default Bundle addBundleForPopupEdition() {
			return new Bundle();
		}
	}

	/**
	 * Describes a link between documents: the table holding the links, the link type, the column
	 * holding this document's key and the column holding the target's key. meta is a target
	 * instance, used for its class, table and key name.
	 */
	public static abstract class MetaLiaison<T extends LMBAbstractDocument>{
		T meta;
		String table, sourceKeyName, cibleKeyName;
		int liaisonType;
		public MetaLiaison(T meta, String table, int liaisonType, String sourceKeyName, String cibleKeyName){
			this.meta = meta;
			this.table = table;
			this.liaisonType = liaisonType;
			this.sourceKeyName = sourceKeyName;
			this.cibleKeyName = cibleKeyName;
		}
	}

	/**
	 * Used by getLiaison, which maps only the first matching row.
	 */
	public static class UnitaryLiaison<T extends LMBAbstractDocument> extends MetaLiaison{
		public UnitaryLiaison(LMBAbstractDocument meta, String table, int liaisonType, String sourceKeyName, String cibleKeyName){
			super(meta, table, liaisonType, sourceKeyName, cibleKeyName);
		}
	}

	/**
	 * Used by getLiaisons, which maps every matching row.
	 */
	public static class MultipleLiaison<T extends LMBAbstractDocument> extends MetaLiaison{
		public MultipleLiaison(LMBAbstractDocument meta, String table, int liaisonType, String sourceKeyName, String cibleKeyName){
			super(meta, table, liaisonType, sourceKeyName, cibleKeyName);
		}
	}

	public boolean hasLiaison(MetaLiaison liaison){
		// A document whose key is not positive always reports no link, since no query is run.
		return selectCountLiaison(liaison) > 0;
	}

	public <D extends LMBAbstractDocument> D getLiaison(UnitaryLiaison liaison){
		D model = null;
		List<HashMap<String, Object>> result = executeLiaisonQuery(liaison);
		// Returns null when no row matches; with several rows, only the first is mapped.
		if(!result.isEmpty()){
			model = (D) LMBQueryPoolExecutor.setToModel(liaison.meta.getClass(), result.get(0), true);
		}
		return model;
	}

	public <D extends LMBAbstractDocument> List<D> getLiaisons(MultipleLiaison liaison){
		return (List<D>) LMBQueryPoolExecutor.setToList((Class) liaison.meta.getClass(), executeLiaisonQuery(liaison), true);
	}

	private List<HashMap<String, Object>> executeLiaisonQuery(MetaLiaison liaison){
		// Joins the link table to the target table on the target key, filtered by link type and
		// this document's key; the values are written into the SQL text.
		String query = "SELECT doc.* FROM "
				.concat( liaison.table)
				.concat( " liaison")
				.concat( " JOIN " + liaison.meta.getSQLTable() + " doc ON doc." + liaison.meta.getKeyName() + " = liaison." + liaison.cibleKeyName)
				.concat( " WHERE liaison.id_liaison_type  =" + liaison.liaisonType)
				.concat( " AND liaison." + liaison.sourceKeyName + " = " + this.getKeyValue());
		return QueryExecutor.rawSelect(query);
	}

	private int selectCountLiaison(MetaLiaison liaison){
		// A key that is not positive means the document has no database row yet, so the count is
		// 0.
		if(getKeyValue() > 0) {
			String query = "SELECT count(*) FROM "
					.concat( liaison.meta.getSQLTable() )
					.concat( " doc")
					.concat( " JOIN " + liaison.table + " liaison ON doc." + liaison.meta.getKeyName() + " = liaison." + liaison.cibleKeyName + " AND liaison.id_liaison_type = " + liaison.liaisonType )
					.concat( " AND liaison." + liaison.sourceKeyName + " = " + this.getKeyValue());
			return GetterUtil.getInt(QueryExecutor.rawSelectValue(query));
		}
		return 0;
	}

	public void setDocLines(List<LMBDocLine> srcContents) {
		// Replaces the content with a new list, then moves only standard and Bdp lines out of
		// srcContents. Lines of other types stay in the caller's list, so the list must support
		// removal.
		this.contentList = new ArrayList<>();

		for(Iterator<LMBDocLine> it = srcContents.iterator() ; it.hasNext() ; ){
			LMBDocLine line =  it.next();
			if(line instanceof LMBDocLineStandard || line instanceof LMBDocLineBdp){
				addLine((M) line);
				line.setIdDocument(getKeyValue());
				it.remove();
			}
		}
	}


	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The lines follow the base fields, where LMBMetaModelWithContent's Parcel constructor reads them.
		dest.writeParcelableArray(getContentList().toArray(new LMBDocLineWithCarac[getContentList().size()]), flags);
	}
}
