package com.ralnoro.query.visuals;

import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionConstants;
import com.ralnoro.query.datasources.FunctionList;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.ConstantExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.UnparsedExpression;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * This class is the plus version of SqlTextHelper, it extends
 * and supercedes much of SqlTextHelper.
 */
public class SqlTextHelperPlus extends SqlTextHelper implements ExpressionConstants, FunctionConstants, SqlTextHelperConstants
{
	JPopupMenu m_mainPopmenu = null;

	// within the ExpressionConstants class there are constants for the various behaviors

    // method for connecting the callback method via reflection
    java.lang.reflect.Method m_sqlTextFieldCallBack = null;
	/**
	 * Tells whether an intermediate editor is defined for the
	 * expected expression type.
	 * @return true if there is an editor class, false otherwise.
	 */

	public boolean hasEditFunction()
	{
		// if there is an editing class return true
		return ( getEditorClass( getExpectedType() ) != "");
	}

	/**
	 * Provides the class name of the intermediate editor for the given
	 * expression type, or an empty string if there is none.
	 * @param expType expected expression data type.
	 */
	public String getEditorClass( int expType )
	{
		// Every case leaves this empty, so any type yields "" and hasEditFunction returns false.
		String retEditor = "";
		switch ( expType ) // based on the expected type
		{
			case 0 :
			{

				//  nothing yet.
			}
			break;
			case 1 :
			{

				//  nothing yet

			}
			break;
			case 2 :
			{

				//  nothing yet

			}
			break;
			case 4 :
			{

				//  nothing yet

			}
			break;
			case 8 :
			{

				//  nothing yet

			}
			break;
			case 16 :
			{

				//  nothing yet

			}
			break;
			case 32 :
			{

				//  nothing yet

			}
			break;
			case 64 :
			{

				//  nothing yet

			}
			break;
			case 128 :
			{

				//  nothing yet

			}
			break;

			case 256 :
			{

				//  nothing yet

			}
			break;

			case 32768 :
			{

				//  nothing yet

			}
			break;

			default :
			{

				//  nothing yet
			}
		}

		return retEditor;
	}
	/**
	 * Constructor for setting up the listeners and initially configure
	 * the passed in textfield.
	 * @param widget the textfield to work from.
	 */
	public SqlTextHelperPlus(JTextComponent widget )
	{
        super(widget);
		// create a mouse semantics listener and attach to this.  Will add in
		// extended functionality.

		SQLMouse sqlMouse = new SQLMouse(this);

		getWidget().addMouseListener( sqlMouse );
	}
    /**
     * Gets the bounds of the current token at the insertion point.
     * <BR>
     * A abstracted token is as follows (<SPACE>)
     *      Literal
     *       ...
     *       ...
     * <PRE>
     * 1 - zero or more <SPACE> state 00
     * 2 - zero or more (LITERAL <SPACE>)   state 01
     * 3 - FINAL: zero or more LITERAL (LITERAL <SPACE>) <SPACE> state 02
     * </PRE>
     * @param bounds receives the 1-based start and the end position of the token
     * @return true if a token was found, false otherwise
     */
      private boolean getCurrentTokenBounds(int []bounds)
    {
        String curText = getWidget().getText();

        int maxPos = curText.length();
        int curPos = getWidget().getCaretPosition();
        int start = curPos;
        int end = curPos;

        // A caret at offset 0 is moved to 1 so that charAt(curPos - 1) below reads the first
        // character rather than index -1.
        if (curPos == 0) {  // at the begining
            curPos++;
        }

        // When the caret sits just right of a delimiter (and is not at the end), step right so the
        // token after the delimiter is picked instead of the space itself.
        if ((maxPos > curPos) && (isTokenDelimiter(curText.charAt(curPos - 1)))) { // delimiter on left
            curPos++;
        }

        // From here curPos is a 1-based position: the character examined is charAt(curPos - 1). An
        // empty text, or a delimiter at that spot, yields no token and leaves bounds untouched.
        if ((maxPos != 0) && (!isTokenDelimiter(curText.charAt(curPos - 1)))) { // not a space
            start = curPos;
            end = curPos;

            // start stays 1-based, so the character left of it is charAt(start - 2); the loop
            // stops at position 1 or just after a delimiter. Example: text "ab cd" with the caret
            // at 4 gives start 4 and end 5.
            while ((start > 1) && (!isTokenDelimiter(curText.charAt(start - 2)))) {
                start--;
            }

            // end is walked as a 0-based exclusive index, which equals the 1-based position of the
            // token's last character, so it can be passed straight to substring.
            while ((end < maxPos) && (!isTokenDelimiter(curText.charAt(end)))) {
                end++;
            }

            bounds[0] = start;
            bounds[1] = end;

            return true;
        }

        return false;
    }

    public String getCurrentToken()
    {
        String curText = getWidget().getText();
        String token = "";

        int [] bounds = new int[2];

        if (getCurrentTokenBounds(bounds)) {
            // bounds[0] is 1-based and bounds[1] is exclusive, hence the -1 on the start only. For
            // "ab cd", bounds {4, 5} give "cd".
            token = curText.substring(bounds[0] - 1, bounds[1]);
        } else {
            token = "";
        }

        return token;

    }

	/**
	 * Provides a mechanism for invoking a intermediate editor.
	 * If successful value has been edited.
	 * This method is also called as the callback from popup menu.
	 * @return true if successful, false if unsuccessful, not implemented or cancelled.
	 */
	ExpressionEditDialog m_expBuilder;
	public boolean showExpressionBuilder()
	{
		// The check and the assignment share one lock so two callers cannot both open the builder;
		// a second call while it is showing returns false at once.
		synchronized ( this )
		{
			if (m_expBuilder != null )    // dialog already displayed
			{
				return false;
			}
		m_expBuilder = new ExpressionEditDialog( WindowUtil.getParentFrame(getWidget()) , true ,this);
		}

		WindowUtil.busyOn(getWidget());
		Component focus = null;
		try
		{
			WindowUtil.centerOver(m_expBuilder, getWidget().getParent());
			focus = WindowUtil.getParentFrame(getWidget()).getFocusOwner();

			// Full SQL mode is switched on unless behavior 512 is set.
			if( ! hasBehavior(512) )
			{
				m_expBuilder.setFullSQLMode();
			}

    		// make the modal dialog visible
       		m_expBuilder.show();
		}
		catch  ( Throwable t )
		{
			WindowUtil.busyOff(getWidget());
			m_myQuery.getMessageHandler().addInternalError( t );
		}
		WindowUtil.busyOff(getWidget());
		if (focus != null)
		{
			focus.requestFocus();
		}
		// The result is read before the field is cleared, and clearing it is what lets the next
		// call past the guard above.
		boolean retVal = m_expBuilder.m_success;
		// Without this reset every later call would return false at the guard.
		m_expBuilder = null;	// need to get new dialog next time
		return retVal;
	}
	/**
	 * POPUP MENU CALLBACK METHOD
	 * @see #showExpressionBuilder()
	 */
	public void popMenuCallbackExpBuilder()
	{
		showExpressionBuilder();
	}
	/**
	 * POPUP MENU CALLBACK METHOD
	 *
	 */
	public void popMenuCallbackRevert( Expression exp )
	{
		setExpression( exp );
	}

	public void callbackUndo()
	{
		// Undo reverts to the first stored expression, index 0; with no history this does nothing.
		if( m_myPreviousExpressions!= null && m_myPreviousExpressions.size() > 0 )
		{
			popMenuCallbackRevert( m_myPreviousExpressions.elementAt(0) );
		}
	}
	/**
	 * POPUP MENU CALLBACK METHOD
	 *
	 */
	public void popMenuCallbackOtherColumn( String colname, com.ralnoro.query.models.Column col )
	{
		Expression newExp = new ColumnExpression( col );
		replaceSelectedWith( newExp );
	}
	/**
	 * POPUP MENU CALLBACK METHOD
	 *
	 */
	public void popMenuCallbackAddValue( Expression newExp)
	{
		replaceSelectedWith( newExp );
	}
	/**
	 * POPUP MENU CALLBACK METHOD
	 */
	public void popMenuCallbackFunction(Function fun)
	{
		CompoundExpression funExp = fun.generateTemplate();
		replaceSelectedWith( funExp );
	}

	/**
	 * POPUP MENU CALLBACK METHOD
	 * Wraps what was highlighted with the new function specified
	 * @param fun function to wrap with.
	 */
	public void popMenuCallbackWrapWithFunction(Function fun)
	{
		CompoundExpression funExp = fun.generateTemplate();
		Expression selectedSubExpression = getSelectedExpression();
		if( selectedSubExpression == null )
		{
			// With nothing selected the whole expression is wrapped.
			selectedSubExpression = getExpression();
		}

		if( selectedSubExpression != null )
		{
			// get the primary parameter index value
			int index = fun.getPrimaryParameterIndex();
			// A primary parameter index of -1 means the template has no slot for the selection, so
			// the template is inserted without it.
			if( index != -1 )
			{
				funExp.setParameter( selectedSubExpression, index );
			}
		}
		replaceSelectedWith( funExp );
	}

	/**
	 * POPUP MENU CALLBACK METHOD
	 * @see #setBehavior(int)
	 */
	public void popMenuCallbackSetBehavior( Integer behavior )
	{
		setBehavior( behavior.intValue() );
	}

	/**
	 * POPUP MENU CALLBACK METHOD
	 */
	public void popMenuCallback( String parm1 , String parm2, Object parm3 )
	{
		if( parm1.equals("EDITVALUE"))
		{
		}
		else if( parm1.equals("DISTINCTVALUE"))
		{
		}
		else if( parm1.equals("OPERATOR"))
		{
		}
		else if( parm1.equals("CUSTOMVALUE"))
		{
		}
		else if( parm1.equals("CONSTANT"))
		{
		}
	}
	/**
	 * Triggers the display of the pop menu with the previous expressions.
	 * @param where component the menu is shown below
	 */
	public void showRevertPopmenu( javax.swing.JComponent where )
	{
		JPopupMenu main = new JPopupMenu("Main");

		addUndoList( main );
		m_widget.add( main );
		main.show( where, 0, where.getSize().height );
	}

	private void addUndoList( JPopupMenu addToMenu )
	{
		JMenuItem menuItem1=null;
		if( m_myPreviousExpressions!=null )
		{

			for( int i=0; i< m_myPreviousExpressions.size(); i++ )
			{
				Expression historyexp = m_myPreviousExpressions.elementAt(i);
				try
				{
					// Each history entry is passed by reflection to popMenuCallbackRevert with
					// Expression as the declared parameter type; a failure adds an error for that
					// entry only and the rest are still listed.
					menuItem1 = new PopMenuItem( historyexp.toString(), "popMenuCallbackRevert", this, historyexp, Class.forName("com.ralnoro.query.models.Expression"));
					addToMenu.add(menuItem1);
				}
				catch (Throwable t)
				{
					m_myQuery.getMessageHandler().addInternalError( bundle.messageString( "SqlTextHelperPlus.exception.fmt.txt" , t.toString() ));
				}
			}
		} else {
			// A null history list shows a disabled placeholder; an empty but non-null list adds
			// nothing at all.
			menuItem1 = new PopMenuItem( bundle.getString( "SqlTextHelperPlus.NoHistoryAvailable.txt" ) );
			menuItem1.setEnabled( false );
			addToMenu.add(menuItem1);
		}
	}

	private void addColumnList( JPopupMenu main, boolean addDirectly )
	{
		JPopupMenu secondary = null;
		JMenuItem menuItem1 ;
		com.ralnoro.query.models.ColumnList others = null;

		// The column type comes from the selected expression, then the whole expression, and only
		// when both are null from the expected type.
		int typeOfColsToShow = 0;
		Expression curExp = getSelectedExpression();
		if ( curExp == null )
		{
			curExp = getExpression();
		}
		if ( curExp == null )
		{
			typeOfColsToShow = getExpectedType();
		}
		else
		{
			typeOfColsToShow = curExp.getDataType();
		}
		if( hasTableContext() )
		{
			// With a table context only that table's referable columns of the type are listed.
			others = getQuery().getReferableColumnsOfType( getTableContext(),typeOfColsToShow );
		}
		else
		{
			others = getQuery().getReferableColumnsOfType( typeOfColsToShow );
		}
		if( others.size() > 0 )
		{
			// addDirectly puts the items straight into the given menu; otherwise they are grouped
			// in a submenu added once after the loop.
			if ( !addDirectly )
			{
				secondary = new JPopupMenu( bundle.getString( "SqlTextHelperPlus.ColumnsPopMenu.txt" ) );
			}
			for( int i=0; i< others.size(); i++ )
			{
				Column col = others.elementAt(i);
				try
				{
					menuItem1 = new PopMenuItem( col.getName(), "popMenuCallbackOtherColumn", this, col.getName(), col, Class.forName("com.ralnoro.query.models.Column"));
					if( !addDirectly )
					{
						secondary.add(menuItem1);
					}
					else
					{
						main.add(menuItem1);
					}
				}
				catch (Throwable t)
				{
					m_myQuery.getMessageHandler().addInternalError( bundle.messageString( "SqlTextHelperPlus.exception.fmt.txt" , t.toString() ));
				}
			}
			if( ! addDirectly )
			{
				main.add(secondary);
			}
		}
		else
		{
			// The message names the expected type, which may differ from the type actually used
			// for the lookup above.
			int i = getExpectedType();
			menuItem1 = new PopMenuItem( bundle.messageString( "SqlTextHelperPlus.NoReferableColsOfTypeMessage.fmt.txt" , com.ralnoro.query.models.Expression.getExpectedTypeString( i ) ) );
			menuItem1.setEnabled( false );
			main.add( menuItem1 );
		}
	}

	/**
	 * Triggers the display of the pop menu with the referable columns.
	 * @param where component the menu is shown on
	 */
	public void showColumnPopmenu( javax.swing.JComponent where )
	{
		JPopupMenu main = new JPopupMenu("Main");

		addColumnList( main , true );

		m_widget.add( main );

		where.add(main);
		main.show( where, 0, 0 );
	}
	/**
	 * Generates a pop menu and returns it.  This is called to support the
	 * pop-up menus.
	 * @return non-null JPopupMenu.
	 */
	protected JPopupMenu generatePopup()
	{
		Expression exp = getSelectedExpression();
		if( exp==null )
		{
			exp = getExpression();
		}
		JMenuItem menuItem1;
		JMenuItem menuItem2;
		JPopupMenu secondary = null;
		JPopupMenu main = new JPopupMenu("Main");
		if ( exp==null)
		{
			menuItem2 = new JMenuItem("Expression NOT set");
			menuItem2.setEnabled(false);
			main.add(menuItem2);
		}
		else
		{
			menuItem2 = new JMenuItem("Expression Set");
			menuItem2.setEnabled(false);
			main.add(menuItem2);
			if( exp instanceof ColumnExpression )
			{
				menuItem2 = new JMenuItem("Exptype = ColumnExpression");
				menuItem2.setEnabled(false);
				main.add(menuItem2);
			}
			if( exp instanceof UnparsedExpression )
			{
				menuItem2 = new JMenuItem("Exptype = UnparsedExpression");
				menuItem2.setEnabled(false);
				main.add(menuItem2);
			}
			if( exp instanceof ConstantExpression )
			{
				menuItem2 = new JMenuItem("Exptype = ConstantExpression");
				menuItem2.setEnabled(false);
				main.add(menuItem2);
			}
		}

		menuItem1 = new PopMenuItem( "Expression Builder", "popMenuCallbackExpBuilder", this );
		main.add(menuItem1);
		main.addSeparator();

		// The toggle item sets behavior 8 when 4 is already set and 4 otherwise.
		if( hasBehavior( 4 ))
		{
			menuItem1 = new PopMenuItem( "View SQL", "popMenuCallbackSetBehavior", this, new Integer(8));
			main.add(menuItem1);
		}
		else
		{
			menuItem1 = new PopMenuItem( "Non-SQL View", "popMenuCallbackSetBehavior", this, new Integer(4));
			main.add(menuItem1);
		}
		main.addSeparator();

		if( m_myPreviousExpressions != null )
		{
			secondary = new JPopupMenu("Revert to");
			addUndoList( secondary);
			main.add(secondary);

		} else {

			menuItem1 = new PopMenuItem( "No history available" );
			menuItem1.setEnabled( false );
			main.add(menuItem1);
		}

		// edit value menu item, will only handled ones that have editing dialogs
		if( exp != null && getExpression() instanceof ColumnExpression )
		{
			int i = getExpectedType();
			menuItem1 = new PopMenuItem( "Edit not appropriate for COLUMN (type=" + com.ralnoro.query.models.Expression.getExpectedTypeString( i ) +")" );
			menuItem1.setEnabled( false );
			main.add( menuItem1 );
		}
		else
		{
			if ( hasEditFunction() )    // there is a supported editing function
			{
				//	add the pop item
				menuItem1 = new PopMenuItem( "Edit Value...", "popMenuCallback", this, "EDITVALUE", getEditorClass(getExpectedType()), this);
				main.add(menuItem1);
			}
			else
			{
				int i = getExpectedType();
				menuItem1 = new PopMenuItem( "No editor defined for type " + com.ralnoro.query.models.Expression.getExpectedTypeString( i ) );
				menuItem1.setEnabled( false );
				main.add( menuItem1 );
			}
		}

		addColumnList( main , false );
		main.addSeparator();
		menuItem2 = new JMenuItem("sDistinct Value in FirstName");
		main.add(menuItem2);

		// functions returning the type of the expression
		FunctionList funs = m_myQuery.getDataSourceFunctions().getSubset( null , 0, com.ralnoro.query.models.Expression.getDataType(exp) );
        funs = funs.getSubsetByFunctionType( 18 );
		if( funs.size() > 0 )
		{
			secondary = new JPopupMenu( "Replace with function" );
			for( int i=0; i< funs.size(); i++ )
			{
				Function fun = funs.elementAt(i);
				try
				{
					menuItem1 = new PopMenuItem( fun.getNiceFunctionName(), "popMenuCallbackFunction", this, fun, Class.forName("com.ralnoro.query.datasources.Function"));
					secondary.add(menuItem1);
				}
				catch (Throwable t)
				{
					m_myQuery.getMessageHandler().addInternalError( t );
				}
			}
			main.add(secondary);
		}
		else
		{
			int i = getExpectedType();
			menuItem1 = new PopMenuItem( "No functions defined returning type  " + com.ralnoro.query.models.Expression.getExpectedTypeString( i ) );
			menuItem1.setEnabled( false );
			main.add( menuItem1 );
		}

		// functions taking the type of the expression
		funs = m_myQuery.getDataSourceFunctions().getSubset( null ,  com.ralnoro.query.models.Expression.getDataType(exp) , 0 );
        funs = funs.getSubsetByFunctionType( 18 );

		if( funs.size() > 0 )
		{
			secondary = new JPopupMenu( "Wrap with function" );

			for( int i=0; i< funs.size(); i++ )
			{
				Function fun = funs.elementAt(i);
				try
				{
					menuItem1 = new PopMenuItem( fun.getNiceFunctionName(), "popMenuCallbackWrapWithFunction", this, fun, Class.forName("com.ralnoro.query.datasources.Function"));
					secondary.add(menuItem1);
				}
				catch (Throwable t)
				{
					m_myQuery.getMessageHandler().addInternalError( bundle.messageString( "SqlTextHelperPlus.exception.fmt.txt" , t.toString() ));
				}
			}
			main.add(secondary);
		}
		else
		{
			int i = getExpectedType();
			menuItem1 = new PopMenuItem( "No functions defined returning type  " + com.ralnoro.query.models.Expression.getExpectedTypeString( i ) );
			menuItem1.setEnabled( false );
			main.add( menuItem1 );
		}

		return main;
	}
	/**
	 * Invoked when a mouse button has been pressed on a component.
	 */
	public void popMenuRequest( java.awt.event.MouseEvent event )
	{
		// do nothing
	}

	public void runExpressionBuilder()
	{
		popMenuCallbackExpBuilder();
	}


    /**
     * The resource bundle for this class.
     */
    protected static QueryResource bundle = new QueryResource(SqlTextHelperPlus.class );

}
