/*
 * Tests how a ViewData made of SubviewData parts accepts service items, through its parts'
 * attribute templates and trees of CompositeFilter, NumericValueFilter and StringFilter. The
 * helpers item, view and of build an item with a Name and a Cores attribute and a one-part view
 * around an AND composite. Other tests drive FilterEditorDialog and ViewEditDialog through their
 * package-visible fields and action methods, and those edits change the filter objects the views
 * use. The last tests cover ViewTreeModel, which keeps the services of each view apart, and
 * CodebasedClass loading through a given class loader.
 */
package hu.lanlerex.irt.jgrid.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jgrid.core.discovery.GapAccessModule;
import jgrid.core.filter.CompositeFilter;
import jgrid.core.filter.NumericValueFilter;
import jgrid.core.filter.StringFilter;

import net.jini.config.ConfigurationProvider;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.entry.AbstractEntry;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceItemFilter;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceInfo;

import org.junit.jupiter.api.Test;

/**
 * A view's covering template and filter against service items with known attributes.
 */
class ViewFilterTest {

	/**
	 * An attribute with a number.
	 */
	public static class Cores extends AbstractEntry {
		private static final long serialVersionUID = 1L;

		public Integer cores;

		/**
		 * Jini entries need a public no-argument constructor and public fields of object types;
		 * the lookup service treats a null field in a template as matching any value.
		 */
		public Cores() {
		}

		Cores(int cores) {
			this.cores = Integer.valueOf(cores);
		}
	}


	/**
	 * A kind of name.
	 */
	public static class Label extends Name {
		private static final long serialVersionUID = 1L;

		/**
		 * The public no-argument constructor is what an Entry subclass needs to be used in lookup.
		 */
		public Label() {
		}

		Label(String name) {
			super(name);
		}
	}


	/**
	 * The cores count also forms the low half of the ServiceID; the proxy is only a string.
	 */
	static ServiceItem item(String name, int cores) {
		return new ServiceItem(new ServiceID(1, cores), "service", new Entry[] {new Name(name), new Cores(cores)});
	}


	/**
	 * A view of one part holding the filter.
	 */
	static ViewData view(CompositeFilter filter) {
		// Wraps the filter in a single part. An OR view of one branch accepts exactly what that
		// part accepts.
		SubviewData part = new SubviewData("part");
		part.addFilterData(new ServiceItemFilterData(filter, "filter"));
		ViewData view = new ViewData(ViewData.OR);
		view.addBranch(part);
		return view;
	}


	static CompositeFilter of(Object filter) {
		// Type 1 is the AND composite, as compositeFiltersCombineAsAndOrAndNot shows; 2 is OR and
		// 3 is NOT.
		CompositeFilter and = new CompositeFilter(1);
		and.add((ServiceItemFilter) filter);
		return and;
	}


	@Test
	void eachOperatorOfTheValueFiltersPassesAMatchAndStopsAMiss() {
		// operator: 1 equal, 2 less, 3 greater, 4 less or equal, 5 greater or equal, 6 [min, max], 7 (min, max)
		int[][] matchAndMiss = {{1, 4, 5}, {2, 3, 4}, {3, 5, 4}, {4, 4, 5}, {5, 4, 3}, {6, 6, 7}, {7, 5, 6}};
		// Each row holds an operator, a value that must match and one that must miss. Operator 2
		// (less than 4) passes 3 and stops 4. Operator 6 ([4, 6]) passes 6 and stops 7. Operator 7
		// ((4, 6)) passes 5 and stops 6 because the bounds are excluded.
		for (int[] c : matchAndMiss) {
			// Operators below 6 compare with one value, 4; the range operators take 4 as min and 6
			// as max.
			NumericValueFilter numeric = c[0] < 6 ? new NumericValueFilter(Cores.class, "cores", Integer.valueOf(4), c[0])
					: new NumericValueFilter(Cores.class, "cores", Integer.valueOf(4), Integer.valueOf(6), c[0]);
			assertTrue(view(of(numeric)).accept(item("a", c[1])), "operator " + c[0]);
			assertFalse(view(of(numeric)).accept(item("a", c[2])), "operator " + c[0]);
		}
		// The last argument ignores case: "COMPUTE" equals "compute" only when it is true.
		assertTrue(view(of(new StringFilter(Name.class, "name", "COMPUTE", 1, true))).accept(item("compute", 1)));
		assertFalse(view(of(new StringFilter(Name.class, "name", "COMPUTE", 1, false))).accept(item("compute", 1)));
		// "c" lies in [b, d], while "d" is not inside the open range (b, d).
		assertTrue(view(of(new StringFilter(Name.class, "name", "b", "d", 6, false))).accept(item("c", 1)));
		assertFalse(view(of(new StringFilter(Name.class, "name", "b", "d", 7, false))).accept(item("d", 1)));

		// edited in the filter editor to ignore case, the filter matches
		CompositeFilter edited = of(new StringFilter(Name.class, "name", "COMPUTE", 1, false));
		// The editor writes the change into the same StringFilter object that edited holds, so a
		// view built on edited afterwards matches "compute".
		FilterEditorDialog editor = new FilterEditorDialog();
		editor.setRootFilterData(new ServiceItemFilterData(edited, "edited"));
		editor.filterTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) editor.filterTreeModel.getChild(editor.filterTreeModel.getRoot(), 0)).getPath()));
		editor.cbIgnoreCase.setSelected(true);
		editor.btnApply_actionPerformed(null);
		editor.dispose();
		assertTrue(view(edited).accept(item("compute", 1)));
	}


	@Test
	void compositeFiltersCombineAsAndOrAndNot() {
		// Operator 5 means cores of at least 8, and named means a name equal to "big".
		NumericValueFilter many = new NumericValueFilter(Cores.class, "cores", Integer.valueOf(8), 5);
		StringFilter named = new StringFilter(Name.class, "name", "big", 1, false);
		CompositeFilter and = of(many);
		and.add(named);
		CompositeFilter or = new CompositeFilter(2);
		or.add(many);
		or.add(named);
		// The NOT composite has the single child many and is wrapped in an AND by of below.
		CompositeFilter not = new CompositeFilter(3);
		not.add(many);

		// ("big", 8) passes both children. ("big", 2) fails AND but passes OR on the name.
		// ("small", 2) fails both, and only NOT lets it through.
		assertTrue(view(and).accept(item("big", 8)));
		assertFalse(view(and).accept(item("big", 2)));
		assertTrue(view(or).accept(item("big", 2)));
		assertFalse(view(or).accept(item("small", 2)));
		assertTrue(view(of(not)).accept(item("small", 2)));
		assertFalse(view(of(not)).accept(item("small", 8)));
	}


	@Test
	void theCoveringTemplateAndFilterOfAViewSelectItsServices() {
		SubviewData part = new SubviewData("named");
		part.addAttribute(new Name("compute"));
		// Operator 5 with 2 means at least 2 cores.
		part.addFilterData(new ServiceItemFilterData(of(new NumericValueFilter(Cores.class, "cores", Integer.valueOf(2), 5)), "f"));
		ViewData view = new ViewData(ViewData.AND);
		view.addBranch(part);

		assertEquals(new Name("compute"), view.getCoveringTemplate().attributeSetTemplates[0]);
		// The covering filter applies the part's filter: 4 cores pass, 1 fails.
		assertTrue(view.getCoveringFilter().check(item("compute", 4)));
		assertFalse(view.getCoveringFilter().check(item("compute", 1)));
		assertTrue(view.accept(item("compute", 4)));
		// Name "other" does not match the template Name("compute").
		assertFalse(view.accept(item("other", 4)));
		// a subclass of the template's attribute matches it, as in the lookup service
		assertTrue(view.accept(new ServiceItem(new ServiceID(1, 4), "service", new Entry[] {new Name("other"), new Label("compute"), new Cores(4)})));
		// a view's single part covers by its filters too
		assertFalse(new ViewData(part).getCoveringFilter().check(item("compute", 1)));
	}


	/**
	 * Selects the node in the editor's tree, which loads that filter into the editing fields.
	 */
	static void select(FilterEditorDialog editor, TreeNode node) {
		editor.filterTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) node).getPath()));
	}


	/**
	 * Index 1 of the type combo is the value filter, as the tests below show. Apply writes the
	 * attribute class, field and value into the selected node's filter.
	 */
	static void setValueFilter(FilterEditorDialog editor, Class type, String field, String value) {
		editor.comboFilterType.setSelectedIndex(1);
		editor.tfAttributeType.setText(type.getName());
		editor.tfAttributeField.setText(field);
		editor.tfValue1.setText(value);
		editor.btnApply_actionPerformed(null);
	}


	@Test
	void theFilterEditorKeepsItsTreeAndItsFiltersInStep() {
		CompositeFilter or = new CompositeFilter(2);
		or.add(new StringFilter(Name.class, "name", "a", 1, false));
		CompositeFilter root = of(or);
		ServiceItemFilterData data = new ServiceItemFilterData(root, "f");
		// A first editing session, left with a node selected, before the same editor is opened
		// again on data.
		CompositeFilter closed = of(new StringFilter(Name.class, "name", "c", 1, false));
		FilterEditorDialog editor = new FilterEditorDialog();
		editor.setRootFilterData(new ServiceItemFilterData(closed, "closed"));
		select(editor, ((TreeNode) editor.filterTreeModel.getRoot()).getChildAt(0));
		// opened again after a close by its window, Remove with no node selected
		editor.setRootFilterData(data);
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) editor.filterTreeModel.getRoot();
		// The selection from the earlier tree must not reach the new one: the new root keeps its
		// child, and the old filter keeps its filter.
		editor.btnRemove_actionPerformed(null);
		assertEquals(1, rootNode.getChildCount());
		assertEquals(1, closed.getFilterList().size());

		// a composite turned into a value filter loses its children
		select(editor, rootNode.getChildAt(0));
		setValueFilter(editor, Name.class, "name", "b");
		// The OR node, turned into a value filter, loses the StringFilter it held.
		assertEquals(0, rootNode.getChildAt(0).getChildCount());
		// its attribute class and field edited
		setValueFilter(editor, ServiceInfo.class, "model", "b");
		// After the class and field change, the filter reads ServiceInfo's model field, which the
		// item sets to "b".
		assertTrue(view(root).accept(new ServiceItem(new ServiceID(1, 1), "service", new Entry[] {new ServiceInfo(null, null, null, null, "b", null)})));

		// the root turned into a value filter
		select(editor, rootNode);
		setValueFilter(editor, Name.class, "name", "x");
		// The data object now holds the new value filter in place of the old root.
		assertTrue(data.getFilter().check(item("x", 1)));
		// Add with no node selected finds no composite to add to
		editor.filterTree.clearSelection();
		editor.btnAdd_actionPerformed(null);
		// The root is a value filter without children, so nothing is added under it.
		assertEquals(0, editor.filterTreeModel.getChildCount(editor.filterTreeModel.getRoot()));
		editor.dispose();
	}


	@Test
	void aNumericValueThatIsNoNumberIsReportedAndTheSelectionMovesOn() throws Exception {
		// An AND of a numeric filter on cores and a string filter on name "a".
		CompositeFilter root = of(new NumericValueFilter(Cores.class, "cores", Integer.valueOf(2), 5));
		root.add(new StringFilter(Name.class, "name", "a", 1, false));
		FilterEditorDialog editor = new FilterEditorDialog();
		editor.setRootFilterData(new ServiceItemFilterData(root, "f"));
		TreeNode rootNode = (TreeNode) editor.filterTreeModel.getRoot();
		select(editor, rootNode.getChildAt(0));
		// "two" is no number for the numeric filter being edited.
		editor.tfValue1.setText("two");
		// Moving the selection is queued so this thread is free to answer the report it raises.
		SwingUtilities.invokeLater(() -> select(editor, rootNode.getChildAt(1)));
		BrowserTest.answerDialog(null, "OK");
		SwingUtilities.invokeAndWait(() -> {
		});
		// After the report the selection has moved on, and the field shows the string filter's
		// value.
		assertEquals("a", editor.tfValue1.getText());
		editor.dispose();
	}


	@Test
	void theViewEditorShowsAnAddedPartOnceAndSelectsTheParentOfARemovedOne() throws Exception {
		ViewData view = new ViewData(ViewData.OR);
		view.addBranch(new SubviewData("first"));
		ViewEditDialog[] editor = new ViewEditDialog[1];
		// The dialog is built and the part added on the event thread. Three rows leave room for
		// the added part only once.
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = new ViewEditDialog(view);
			editor[0].btnAddExpression_actionPerformed(null);
		});
		assertEquals(3, editor[0].viewTree.getRowCount());
		// Remove asks for confirmation, so it runs later on the event thread while this thread
		// answers Yes.
		SwingUtilities.invokeLater(() -> editor[0].btnRemoveViewPart_actionPerformed(null));
		BrowserTest.answerDialog(null, "Yes");
		SwingUtilities.invokeAndWait(() -> {
		});
		// After the removal the parent is selected, on which neither remove nor add type is
		// enabled.
		assertFalse(editor[0].btnRemoveViewPart.isEnabled());
		assertFalse(editor[0].btnTypeAdd.isEnabled());
		editor[0].dispose();
	}


	@Test
	void aServiceFoundByTheLookupsOfTwoViewsLeavesTheOneThatNoLongerMatchesIt() throws Exception {
		// A null first argument and a GapAccessModule configured from the "-" argument.
		ViewTreeModel model = new ViewTreeModel(null, new GapAccessModule(ConfigurationProvider.getInstance(new String[] {"-"})));
		SubviewData part = new SubviewData("named");
		part.addAttribute(new Name("a"));
		ViewData first = new ViewData(ViewData.OR), second = new ViewData(ViewData.OR);
		first.addBranch(part);
		second.addBranch(part);
		// Both views use the wide-area range, and the test then reads each view's periodic lookup
		// listener from a private map.
		first.setRange(ViewData.RANGE_WIDEAREA);
		second.setRange(ViewData.RANGE_WIDEAREA);
		model.addView(first);
		model.addView(second);
		Field field = ViewTreeModel.class.getDeclaredField("periodicLookupListenersByView");
		field.setAccessible(true);
		Map lookups = (Map) field.get(model);
		for (ViewData view : new ViewData[] {first, second})
			((ServiceDiscoveryListener) lookups.get(view)).serviceAdded(new ServiceDiscoveryEvent(this, null, item("a", 1)));
		assertEquals(1, model.getServiceNodeList(second).size());

		SubviewData other = new SubviewData("other");
		other.addAttribute(new Name("b"));
		second.removeBranch(part);
		second.addBranch(other);
		// The second view now needs Name "b". After viewChanged the item leaves that view but
		// stays in the first.
		model.viewChanged(second);
		assertEquals(0, model.getServiceNodeList(second).size());
		assertEquals(1, model.getServiceNodeList(first).size());
	}


	@Test
	void aServiceTypeIsLoadedByTheClassLoaderItIsGiven() throws Exception {
		// The null parent means classes come only from the test classes' location, so the class is
		// loaded by own and not by the default loader.
		ClassLoader own = new URLClassLoader(new URL[] {BrowserTest.class.getProtectionDomain().getCodeSource().getLocation()}, null);
		CodebasedClass type = new CodebasedClass(BrowserTest.TestService.class.getName(), own, true);
		assertSame(own, type.getLoadedClass().getClassLoader());
	}
}
