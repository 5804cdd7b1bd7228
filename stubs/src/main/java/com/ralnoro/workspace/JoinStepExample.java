/* Stand-in example of the host's part for the join step plug-in: builds the step's metadata, asks the plug-in for code, and (with the argument "show") opens its property view. */
package com.ralnoro.workspace;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.ForeignKey;
import com.ralnoro.metadata.remote.GroupByClause;
import com.ralnoro.metadata.remote.KeyAssociation;
import com.ralnoro.metadata.remote.OrderByClause;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.UniqueKey;
import com.ralnoro.metadata.remote.WorkTable;
import com.ralnoro.query.wa.SASJoin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A join step as the host drops it on a process flow: CUSTOMERS and ORDERS (ORDERS.CUST_ID is a
 * foreign key to the CUSTOMERS key) joined into the work table CUSTORD, every target column
 * mapped one to one from a source column.
 */
public class JoinStepExample
{
    /** The step, whose first transformation is the join Select. */
    public static TransformationStep createStep() throws Exception
    {
        SASLibrary lib = new SASLibrary("Source data", "SRCLIB");
        PhysicalTable customers = table(lib, "CUSTOMERS", "CUST_ID N 8", "NAME C 40", "CITY C 20");
        PhysicalTable orders = table(lib, "ORDERS", "ORDER_ID N 8", "CUST_ID N 8", "AMOUNT N 8");

        UniqueKey key = new UniqueKey("CUSTOMERS key");
        key.getKeyedColumns().add(column(customers, "CUST_ID"));
        customers.getUniqueKeys().add(key);
        ForeignKey fk = new ForeignKey("ORDERS customer", orders);
        fk.getKeyedColumns().add(column(orders, "CUST_ID"));
        column(orders, "CUST_ID").getForeignKeyAssociations().add(new KeyAssociation(column(customers, "CUST_ID")));
        key.getForeignKeys().add(fk);

        WorkTable target = new WorkTable("CUSTORD");
        target.setMemberType("VIEW");
        Select select = new Select("SQL Join");
        select.setTransformRole("JOIN");
        select.getClassifierSources().add(customers);
        select.getClassifierSources().add(orders);
        select.getClassifierTargets().add(target);
        select.setOrderByForSelect(new OrderByClause("Order by"));
        select.setGroupByForSelect(new GroupByClause("Group by"));
        String[][] maps = { { "CUST_ID", "CUSTOMERS" }, { "NAME", "CUSTOMERS" }, { "ORDER_ID", "ORDERS" }, { "AMOUNT", "ORDERS" } };
        for (String[] map : maps)
        {
            Column source = column(map[1].equals("CUSTOMERS") ? customers : orders, map[0]);
            Column targetColumn = new Column(map[0], source.getSASColumnType(), source.getSASColumnLength());
            target.getColumns().add(targetColumn);
            FeatureMap fm = new FeatureMap(map[0]);
            fm.setTransformRole("ONETOONE");
            fm.getFeatureSources().add(source);
            fm.getFeatureTargets().add(targetColumn);
            select.getFeatureMaps().add(fm);
        }
        TransformationStep step = new TransformationStep("SQL Join");
        step.getTransformations().add(select);
        return step;
    }

    /** The code the plug-in generates for the step's join. */
    public static String generate(TransformationStep step) throws Exception
    {
        CodegenRequest codegen = new CodegenRequest(new ServerContext("SASMain"));
        new SASJoin().executeUtility(codegen, (Select) step.getTransformations().get(0));
        return codegen.getSourceCode();
    }

    public static void main(String[] args) throws Exception
    {
        TransformationStep step = createStep();
        System.out.println(generate(step));
        if (java.util.Arrays.asList(args).contains("show"))
            SwingUtilities.invokeAndWait(() -> show(step));
    }

    /** The property view, and a code window whose buttons generate the code again or reopen the view. */
    private static void show(TransformationStep step)
    {
        Workspace workspace = Workspace.getWorkspace();
        workspace.setSize(1270, 1000);
        JButton properties = new JButton("Properties...");
        properties.addActionListener(e -> new SASJoin().displayProperties(step).setBounds(0, 0, 820, 640));
        properties.doClick();
        JTextArea code = new JTextArea(20, 60);
        JButton regenerate = new JButton("Generate code");
        regenerate.addActionListener(e -> {
            try
            {
                code.setText(generate(step));
            }
            catch (Exception ex)
            {
                code.setText(ex.toString());
            }
        });
        regenerate.doClick();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(regenerate);
        buttons.add(properties);
        JInternalFrame frame = new JInternalFrame("Code", true, false, true, true);
        frame.getContentPane().add(new JScrollPane(code), BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        frame.setBounds(825, 0, 430, 640);
        workspace.getDesktop().add(frame);
        frame.setVisible(true);
        workspace.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
    }

    /** A table in the library; each column is given as "NAME TYPE LENGTH". */
    private static PhysicalTable table(SASLibrary lib, String name, String... columns)
    {
        PhysicalTable table = new PhysicalTable(name);
        table.setTablePackage(lib);
        for (String c : columns)
        {
            String[] p = c.split(" ");
            table.getColumns().add(new Column(p[0], p[1], Integer.parseInt(p[2])));
        }
        return table;
    }

    private static Column column(PhysicalTable table, String name)
    {
        for (Object c : table.getColumns())
        {
            if (((Column) c).getName().equals(name))
                return (Column) c;
        }
        throw new IllegalArgumentException(name);
    }
}
