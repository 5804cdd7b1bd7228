/*
 * Binds a Swing text component to a query Expression, so the user can edit SQL as text while the
 * expression tree stays in step. The expression can stand alone or fill one parameter slot of a
 * parent CompoundExpression; when that slot's FunctionParameter is a comma list, the helper owns
 * every parent parameter from its position to the end. Typed text reaches the model through the
 * document listener SQLTextChange and then textChangeByUser. Model changes return to the widget
 * through setExpression or recomputeDisplay and then setMyOwnText, which uses ImBusy and detaches
 * the listeners so the two directions don't feed each other. SQLKey and SQLMouse turn clicks and
 * keystrokes on operator and <marker> tokens into whole-token selections and typed replacements.
 * m_cursel remembers the selection across focus loss and is published as a "selectionChanged"
 * property.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.datasources.FunctionConstants;
import com.ralnoro.query.datasources.FunctionParameter;
import com.ralnoro.query.models.Column;
import com.ralnoro.query.models.CompoundExpression;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.models.ExpressionList;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.UnparsedExpression;

import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeSupport;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class SqlTextHelper implements ExpressionConstants, FunctionConstants, SqlTextHelperConstants {

    JPopupMenu m_mainPopmenu = null;

    Method m_sqlTextFieldCallBack = null;	// for use with popmenu callbacks, if we have one.

    /**
     * The expression currently shown; in a comma list, recomputeDisplay resets it to the first
     * parameter of the owned slice.
     */
    Expression m_myExp = null;

    /**
     * Undo snapshots, newest at index 0, capped at 12 entries by pushExp; created lazily on the
     * first push.
     */
    transient ExpressionList m_myPreviousExpressions = null;

    CompoundExpression m_myParentExpression = null;

    /**
     * Index of this helper's slot in the parent's parameter list; -1 means no slot, which makes
     * getParmDef return null and so isCommaList false.
     */
    int m_myPositionInParentExpression = -1;

    Query m_myQuery = null;

    int m_expectedType = 0;

    Table m_tableContext = null;

    /**
     * Last text written by setMyOwnText or seen by SQLTextChange; a document event whose text
     * equals it is dropped as no change.
     */
    String m_previousContents = "";

    // =
    // =	Properties
    // =

    JTextComponent m_widget = null;

    /**
     * Bit set: 4 and 8 exclude each other, as do 512 and 1024; 8 picks display mode 2, 2048 picks
     * rendering variant 2, 512 makes typed text parse, 1 blocks the right-click path, 2 blocks
     * token selection on click.
     */
    private int m_behaviorFlags = 0;

    protected transient PropertyChangeSupport m_pChanges;

    protected transient VetoableChangeSupport m_vChanges;

    /**
     * Stays valid after the widget loses focus, so getSelectedText can still report what was
     * selected; setSelection can store null here.
     */
    protected transient String m_cursel = "";	// this is the current selection, not the previous selection.

    protected SQLTextChange aSQLTextChange;

    protected SQLKey aSQLKey;

    /**
     * Shared by all instances for error messages and for the localized marker labels that
     * tokenReplace matches against.
     */
    protected static QueryResource bundle = new QueryResource( SqlTextHelper.class );


    /* ----------------------------------------------------------------------- */
    public void initialize() {
        // Both supports must exist before addPropertyChangeListener or firePropertyChange runs;
        // the constructor calls this right after setWidget.
        m_pChanges = new PropertyChangeSupport( this );
        m_vChanges = new VetoableChangeSupport( this );
    }

    /* ----------------------------------------------------------------------- */
    public synchronized void addPropertyChangeListener( PropertyChangeListener listener ) {
        m_pChanges.addPropertyChangeListener( listener );
    }

    /* ----------------------------------------------------------------------- */
    public void firePropertyChange( String propertyName, Object oldValue, Object newValue ) {
        // Fires when the values differ or when both are null; callers pass null and null for
        // "HelperExpressionChanged" and "NewCurrentToken", so those always fire as plain change
        // signals.
        if ( ( ( oldValue == null ) && ( newValue == null ) ) || ( ( oldValue != newValue ) && ( ( oldValue == null ) || ( !oldValue.equals( newValue ) ) ) ) )
            m_pChanges.firePropertyChange( propertyName, oldValue, newValue );
    }

    /* ----------------------------------------------------------------------- */
    public synchronized void removePropertyChangeListener( PropertyChangeListener listener ) {
        m_pChanges.removePropertyChangeListener( listener );
    }

    // =
    // =	Properties Methods
    // =
    /* ----------------------------------------------------------------------- */
    public boolean showExpressionBuilder() {
        return false;
    }

    /* ----------------------------------------------------------------------- */
    public void setWidget( JTextComponent wid ) {
        m_widget = wid;
        // Forces a left margin of at least one pixel, so the caret isn't drawn against the border;
        // the other margins are kept.
        Insets i = wid.getMargin();
        if ( i.left == 0 )
            i.left = 1;
        wid.setMargin( i );
    }

    /* ----------------------------------------------------------------------- */
    public JTextComponent getWidget() {
        return m_widget;
    }

    /* ----------------------------------------------------------------------- */
    public void setBehavior( int flag ) {
        // Asking for 4 and 8 together is reported, but both bits are still set; the 8 branch then
        // clears 4 and the 4 branch clears 8, so 4 ends up set and 8 cleared.
        if ( ( ( flag & 4 ) != 0 ) && ( ( flag & 8 ) != 0 ) )
            m_myQuery.getMessageHandler().addError( bundle, "SqlTextHelper.cantDisplayToSQLAndDISPLAY.txt" );

        // OR-ing adds the bits, and the branches below then strip each requested bit's partner: 8
        // and 4 also redraw the text in the new mode, while 512 and 1024 only swap.
        m_behaviorFlags |= flag;

        if ( ( flag & 8 ) != 0 ) {
            clearBehavior( 4 );
            recomputeDisplay();
        }
        if ( ( flag & 4 ) != 0 ) {
            clearBehavior( 8 );
            recomputeDisplay();
        }
        if ( ( flag & 0x200 ) != 0 ) {
            clearBehavior( 1024 );
        }
        if ( ( flag & 0x400 ) != 0 ) {
            clearBehavior( 512 );
        }

    }

    /* ----------------------------------------------------------------------- */
    public void clearBehavior( int flag ) {
        if ( hasBehavior( flag ) ) {
            // hasBehavior is true when any bit of flag is set; for a single-bit flag the XOR turns
            // it off, and the guard keeps an unset bit from being turned on.
            m_behaviorFlags ^= flag;
        }
    }

    /* ----------------------------------------------------------------------- */
    public boolean hasBehavior( int flag ) {
        return ( ( m_behaviorFlags & flag ) != 0 );
    }

    /* ----------------------------------------------------------------------- */
    public Table getTableContext( ) {
        return m_tableContext;
    }

    /* ----------------------------------------------------------------------- */
    public void setTableContext( Table newTableContext ) {
        m_tableContext = newTableContext;
    }

    /* ----------------------------------------------------------------------- */
    public boolean hasTableContext( ) {
        return m_tableContext != null;
    }

    // =
    // =	Methods
    // =
    /* ----------------------------------------------------------------------- */
    public void recomputeDisplay() {
        // The list is a fresh copy: one item without a parent, the slot's item when not a comma
        // list, or every item from the slot onward for a comma list.
        ExpressionList parmList = getMyExpressionsFromParent();

        String displayString = new String( "" );

        if ( parmList.size() > 0 ) {
            Expression thisOne = parmList.elementAt( 0 );
            // Re-syncs m_myExp with the parent, which another editor may have changed; without a
            // parent the list holds the current expression, possibly null.
            m_myExp = thisOne;
            if ( thisOne != null )
                displayString += getDisplayString( thisOne );
            // Null items are skipped, and no separator is added while the text so far is blank;
            // [a, null, b] shows as "a, b".
            if ( isCommaList() ) {
                // remember, the first one will be already taken care of.
                for ( int i = 1; i < parmList.size(); i++ ) {
                    thisOne = parmList.elementAt( i );
                    if ( thisOne != null ) {
                        if ( displayString.trim().length() > 0 )
                            displayString += ", ";
                        displayString += getDisplayString( thisOne );
                    }
                }
            }
        }
        setMyOwnText( displayString );
    }

    /* ----------------------------------------------------------------------- */
    public Query getQuery() {
        return m_myQuery;
    }

    /* ----------------------------------------------------------------------- */
    public void setQuery( Query newquery ) {
        m_myQuery = newquery;
    }

    /* ----------------------------------------------------------------------- */
    protected boolean ImBusy = false;	// stop callbacks from doing set myOwnText

    protected void setMyOwnText( String text ) {
        // Recorded before the ImBusy check, so even when the widget isn't touched, SQLTextChange
        // compares later edits against this text.
        m_previousContents = text;
        if ( ImBusy ) {
            return;
        }

        // when I set the text, if I don't remove these handlers,
        // I get a callback from the replaceText due to the textValueChanged etc.
        ImBusy = true;
        getWidget().getDocument().removeDocumentListener( aSQLTextChange );

        getWidget().removeKeyListener( aSQLKey );

        getWidget().setText( text );

        getWidget().getDocument().addDocumentListener( aSQLTextChange );

        getWidget().addKeyListener( aSQLKey );
        getWidget().repaint();
        ImBusy = false;
    }

    /* ----------------------------------------------------------------------- */
    public void addExpressionToCurrentText( Expression exp ) {
        // Three cases: nothing set yet replaces the whole expression; a single slot splices the
        // new expression in at the caret or selection; a comma list appends it after ", ".
        if ( getExpression() == null ) {
            setExpression( exp );
        } else {
            if ( !isCommaList() ) {
                replaceSelectedWith( exp );
            } else {
                // Saves a clone for undo before the list is extended.
                checkPoint();
                String displayString = getWidget().getText();
                // A text of only a <marker> placeholder counts as empty, so the new item replaces
                // it instead of following it.
                if ( isMarkerToken( displayString.trim() ) )
                    displayString = "";
                if ( displayString.trim().length() > 0 )
                    displayString += ", ";
                // An unparsed list is kept as one text value: the generated SQL is appended to it;
                // otherwise the display text grows and the expression becomes one more parent
                // parameter.
                if ( getExpression() instanceof UnparsedExpression ) {
                    if ( displayString.trim().length() == 0 )
                        setExpression( exp );
                    else {
                        displayString += exp.generateSQL( getQuery().getSqlLogic(),
                                hasBehavior( 2048 ) ? 2 : 1 );
                        ( (UnparsedExpression) getExpression() ).setValue( displayString );
                        setMyOwnText( displayString );
                    }
                } else {
                    displayString += getDisplayString( exp );
                    setMyOwnText( displayString );
                    if ( m_myParentExpression != null )
                        m_myParentExpression.addParameter( exp );
                }
            }
        }
    }

    /* ----------------------------------------------------------------------- */
    public boolean isContentReplaceable() {
        // True when the text can be overwritten as a whole: no expression, blank text, or a lone
        // <marker> token.
        boolean answer = false;
        if ( isEmpty() ) {
            answer = true;
        }
        if ( isJustAMarkerToken() ) {
            answer = true;
        }

        return answer;
    }

    /* ----------------------------------------------------------------------- */
    public boolean isEmpty() {
        boolean answer = false;

        if ( getExpression() == null ) {
            answer = true;
        } else {
            String displayString = getWidget().getText();
            if ( displayString.trim().length() == 0 ) {
                answer = true;
            }
        }
        return answer;
    }

    /* ----------------------------------------------------------------------- */
    public boolean isJustAMarkerToken() {
        String displayString = getWidget().getText();
        return isMarkerToken( displayString.trim() );
    }

    /* ----------------------------------------------------------------------- */
    public String getPrevFocusSel() {
        return m_cursel;
    }

    /* ----------------------------------------------------------------------- */
    public void setPrevFocusSel( String newsel ) {
        String oldsel = m_cursel;
        m_cursel = newsel;
        // m_cursel is assigned before the event is fired, so listeners that read getPrevFocusSel
        // already see the new selection.
        firePropertyChange( "selectionChanged", oldsel, m_cursel );
    }

    /* ----------------------------------------------------------------------- */
    public void checkPoint() {
        try {
            // Any failure, including having no expression to clone, is reported as an internal
            // error and no snapshot is pushed.
            Expression snapShot = (Expression) getExpression().clone();
            pushExp( snapShot );
        } catch ( Throwable t ) {
            m_myQuery.getMessageHandler().addInternalError( bundle.messageString( "SqlTextHelper.couldntCloneAndCheckpointChange.txt" ) );
        }
    }

    /* ----------------------------------------------------------------------- */
    private void pushExp( Expression prevExp ) {
        if ( prevExp == null ) {
            return;
        }
        if ( m_myPreviousExpressions == null )
            m_myPreviousExpressions = new ExpressionList();
        // Newest first; once the list passes 12 entries the oldest at the end is dropped, so the
        // 13th push removes what was at index 12.
        m_myPreviousExpressions.insertElementAt( prevExp, 0 );
        if ( m_myPreviousExpressions.size() > 12 )
            m_myPreviousExpressions.removeElementAt( m_myPreviousExpressions.size() - 1 );
    }

    /* ----------------------------------------------------------------------- */
    public String getDisplayString( Expression exp ) {
        if ( hasBehavior( 8 ) ) {
            // Flag 8 picks display mode 2, otherwise mode 1; flag 2048 picks rendering variant 2
            // for every call of this kind in the class.
            return exp.getDisplayString( 2, m_myQuery,
                    hasBehavior( 2048 ) ? 2 : 1 );
        }
        return exp.getDisplayString( 1, m_myQuery,
                hasBehavior( 2048 ) ? 2 : 1 );
    }

    /* ----------------------------------------------------------------------- */
    public void setExpression( Expression exp ) {
        setExpression( null, exp );
    }

    /* ----------------------------------------------------------------------- */
    public void setExpression( Query query, Expression exp ) {
        // The outgoing expression goes onto the undo list before it is replaced; pushExp ignores
        // null.
        pushExp( m_myExp );
        if ( exp == null ) {
            // A null argument becomes an empty UnparsedExpression, so m_myExp is non-null after
            // this call.
            exp = new UnparsedExpression( "" );
        }
        m_myExp = exp;
        if ( query != null )
            setQuery( query );
        if ( exp != null ) {
            setMyOwnText( getDisplayString( exp ) );
        } else {
            setMyOwnText( "" );
        }
        if ( m_myParentExpression != null ) {
            // A comma-list slot gives up every parameter from its position onward and keeps only
            // this one; a plain slot is overwritten in place.
            if ( isCommaList() ) {
                zappMyExpressionsFromParentExpList();
                m_myParentExpression.addParameter( exp );
            } else {
                m_myParentExpression.setParameter( m_myExp, m_myPositionInParentExpression );
            }
        }
        // A placeholder such as <value> is fully selected, so the next keystroke replaces it.
        if ( isJustAMarkerToken() ) {
            selAll();
        }
        firePropertyChange( "HelperExpressionChanged", null, null );
    }

    public void deleteExpression( Expression exp ) {
        // Only comma-list slots own several parameters, so anything else returns without change.
        if ( !isCommaList() )
            return;
        ExpressionList currentExps = getMyExpressionsFromParent();
        if ( currentExps.size() == 0 ) {
            return;
        }
        int deleteItem = -1;
        // Compares with equals and no break, so with duplicates the last match is removed.
        for ( int i = 0; i < currentExps.size(); i++ ) {
            if ( currentExps.elementAt( i ).equals( exp ) )
                deleteItem = i;
        }
        if ( deleteItem != -1 ) {
            currentExps.removeElementAt( deleteItem );
            ExpressionList explist = m_myParentExpression.getParameters();
            // Removing from currentExps only touches the local copy; the parent list is indexed as
            // slot position plus offset, e.g. slot 2 with offset 1 removes parent index 3.
            explist.removeElementAt( m_myPositionInParentExpression + deleteItem );
        }
    }

    /* ----------------------------------------------------------------------- */
    public Expression getExpression() {
        return m_myExp;
    }

    /* ----------------------------------------------------------------------- */
    public Expression getExpression( boolean fullCommaList ) {
        // The joined form is built only when asked for and the slot is a comma list; otherwise the
        // single current expression is returned.
        if ( !fullCommaList )
            return getExpression();
        if ( !isCommaList() )
            return getExpression();

        ExpressionList e = getMyExpressionsFromParent();
        String accumulator = new String();
        for ( int i = 0; i < e.size(); i++ ) {
            // Each owned parameter's generated SQL is joined with ", " into one
            // UnparsedExpression, e.g. a, b and c give "a, b, c".
            accumulator += e.elementAt( i ).generateSQL( getQuery().getSqlLogic(),
                    hasBehavior( 2048 ) ? 2 : 1 );
            if ( i < ( e.size() - 1 ) ) {
                accumulator += ", ";
            }
        }
        UnparsedExpression result = new UnparsedExpression( accumulator );

        return result;
    }

    /* ----------------------------------------------------------------------- */
    public void textChangeByUser( String change )	// change holds the new text when it is a single character, otherwise null.
    {
        // Always re-reads the whole widget text instead of the change argument.
        String newText = getWidget().getText();
        if ( isCommaList() ) {
            // A comma list re-parses the full text into a list and swaps out every owned parent
            // parameter for it.
            ExpressionList exps = Expression.createInstanceList( getQuery(), newText );
            zappMyExpressionsFromParentExpList();	// wipe out the old ones
            setMyExpressionsInParentExpList( exps ); // set the new ones.
        } else {
            Expression reparsedExpression = null;
            // Flag 512 parses the text into a typed expression; without it the text is kept as an
            // unparsed literal.
            if ( hasBehavior( 512 ) ) {
                reparsedExpression = Expression.createInstance( getQuery(), newText );
            } else {
                reparsedExpression = new UnparsedExpression( newText );
            }
            // ImBusy makes setExpression's call to setMyOwnText only record the text, so the
            // widget and the user's caret are left alone while typing.
            ImBusy = true;
            setExpression( reparsedExpression );
            ImBusy = false;
        }
        firePropertyChange( "HelperExpressionChanged", null, null );
    }

    /* ----------------------------------------------------------------------- */
    public String getSelectedText() {
        if ( getWidget() == null ) {
            return "";
        }
        String curText;
        // With focus the live selection is used; without it, the remembered m_cursel. A null from
        // either becomes "".
        if ( getWidget().hasFocus() ) {
            curText = getWidget().getSelectedText();
        } else {
            curText = getPrevFocusSel();
        }
        if ( curText == null )
            curText = "";
        return curText;
    }

    /* ----------------------------------------------------------------------- */
    public void replaceSelectedWith( Expression newExp ) {
        Expression selectedSubExpression = getSelectedExpression();
        if ( selectedSubExpression == null )
            selectedSubExpression = getExpression();
        // The inserted expression is reduced to its generated SQL, so the splice below only ever
        // works on text.
        newExp = new UnparsedExpression( newExp.generateSQL( getQuery().getSqlLogic(),
                hasBehavior( 2048 ) ? 2 : 1 ) );
        // Null only when there is neither a selection nor a current expression, so the new one
        // simply becomes the whole expression.
        if ( selectedSubExpression == null ) {
            setExpression( newExp );
        } else {
            int curpos = getWidget().getCaretPosition();
            String curText = getWidget().getText();
            String curSelText = getSelectedText();
            String prefix = curText.substring( 0, curpos );
            // With a selection, prefix and suffix cut around it; otherwise they cut at the caret.
            if ( curSelText != null && curSelText.length() > 0 )
                prefix = curText.substring( 0, getWidget().getSelectionStart() );

            String suffix = curText.substring( curpos );
            if ( curSelText != null && curSelText.length() > 0 )
                suffix = curText.substring( getWidget().getSelectionEnd() );
            String newStuff = getDisplayString( newExp );

            // now insert some spaces if necessary.

            if ( prefix.length() > 0 ) {
                // Pads with one space on each side that touches text; "a+b" with caret 1 and new
                // "x" gives "a x +b" and caret 4.
                if ( prefix.charAt( prefix.length() - 1 ) != ' ' )
                    newStuff = " " + newStuff;
            }
            if ( suffix.length() > 0 ) {
                if ( suffix.charAt( 0 ) != ' ' )
                    newStuff = newStuff + " ";
            }

            String newText = prefix + newStuff + suffix;
            int newpos = prefix.length() + newStuff.length();
            // setText runs with the listeners attached, and textChangeByUser then re-parses the
            // result into the expression.
            getWidget().setText( newText );
            textChangeByUser( null );
            setCaretPosition( newpos );
            getWidget().repaint();
        }
        // Focus goes back to the field on both paths, so the live selection again takes precedence
        // over m_cursel.
        getWidget().requestFocus();
    }

    /* ----------------------------------------------------------------------- */
    public void setExpectedType( int expType ) {
        if ( getExpression() != null ) {
        }
        m_expectedType = expType;
    }

    /* ----------------------------------------------------------------------- */
    public void setExpectedType( Expression exp ) {
        if ( exp == null ) {
            // With no expression given, the type comes from the slot's parameter definition, or 0
            // when there is none.
            FunctionParameter myParmDef = getParmDef(); // knows how to get it out of the parent.
            if ( myParmDef != null ) {
                setExpectedType( myParmDef.getType() );
            } else {
                setExpectedType( 0 );
            }
        } else {
            setExpectedType( exp.getDataType() );
        }
    }

    /* ----------------------------------------------------------------------- */
    public int getExpectedType() {
        // Reads the current expression's data type, 0 without one, rather than the value stored by
        // setExpectedType.
        if ( getExpression() != null )
            return getExpression().getDataType();

        return 0;
    }

    /* ----------------------------------------------------------------------- */
    public void setParentExpression( CompoundExpression myParent, int myPositionInParent, Query query ) {
        // Only rebinds the slot; call attachToParent afterwards to load the expression and refresh
        // the text.
        m_myParentExpression = myParent;
        m_myPositionInParentExpression = myPositionInParent;
        m_myQuery = query;
    }

    /* ----------------------------------------------------------------------- */
    protected ExpressionList getMyExpressionsFromParent() {
        ExpressionList retVec = new ExpressionList();

        if ( m_myParentExpression == null ) {
            // The current expression is added as is, so the list can hold a single null.
            retVec.addElement( getExpression() );
            return retVec;
        }

        ExpressionList explist = m_myParentExpression.getParameters();

        if ( isCommaList() ) {
            for ( int i = m_myPositionInParentExpression; i < explist.size(); i++ ) {
                retVec.addElement( explist.elementAt( i ) );
            }
        } else {
            // not comma list
            if ( m_myPositionInParentExpression < explist.size() )
                retVec.addElement( explist.elementAt( m_myPositionInParentExpression ) );
        }
        return retVec;
    }

    /* ----------------------------------------------------------------------- */
    protected void zappMyExpressionsFromParentExpList() {
        if ( m_myParentExpression == null )
            return;
        ExpressionList explist = m_myParentExpression.getParameters();
        // Truncates the parent list to the slot position; size 5 at position 2 removes three
        // items.
        while ( explist.size() > m_myPositionInParentExpression ) {
            explist.removeElementAt( m_myPositionInParentExpression );
        }
    }

    /* ----------------------------------------------------------------------- */
    protected void setMyExpressionsInParentExpList( ExpressionList explist ) {
        if ( m_myParentExpression == null ) {
            return;
        }
        // Zapping first makes the parent list end at the slot position before the parsed items are
        // handed to addParameter in order.
        zappMyExpressionsFromParentExpList();
        for ( int i = 0; i < explist.size(); i++ ) {
            m_myParentExpression.addParameter( explist.elementAt( i ) );
        }
    }

    // =
    // =
    // =	Internal Compound Expression stuff:
    // =
    // =
    /* ----------------------------------------------------------------------- */
    public void detachFromParent() {
        if ( m_myParentExpression != null ) {
            if ( m_myPositionInParentExpression > -1 ) {
                // The slot is removed only while the parent holds more parameters than its maximum
                // operand count.
                if ( m_myParentExpression.getParameters().size() > m_myParentExpression.getMaxNumberOfOperands() ) {
                    m_myParentExpression.removeParameter( m_myPositionInParentExpression );
                }
            }
        }
    }

    /* ----------------------------------------------------------------------- */
    public void attachToParent() {
        if ( ( m_myParentExpression != null ) ) {
            // An existing parameter at the slot becomes the shown expression; otherwise the slot
            // is set to null.
            if ( ( m_myPositionInParentExpression > -1 ) && ( m_myParentExpression.getParameters().size() > m_myPositionInParentExpression ) ) {
                m_myExp = m_myParentExpression.getParameter( m_myPositionInParentExpression );
                setExpectedType( m_myExp );
            } else {
                m_myExp = null;
                m_myParentExpression.setParameter( m_myExp, m_myPositionInParentExpression );
                setExpectedType( m_myExp );
            }
        }
        // Always redraws, so the text matches whatever the slot now holds.
        recomputeDisplay();
    }

    /* ----------------------------------------------------------------------- */
    public boolean isCommaList() {
        FunctionParameter myParmDef = getParmDef(); // knows how to get it out of the parent.
        boolean answer;
        if ( myParmDef == null )
            answer = false;
        else
            answer = myParmDef.isCommaList();
        return answer;
    }

    /* ----------------------------------------------------------------------- */
    public FunctionParameter getParmDef() {
        // No parent, a negative slot or a parent without a current function all mean no parameter
        // definition.
        if ( m_myParentExpression == null )
            return null;
        if ( m_myPositionInParentExpression < 0 )
            return null;
        Function myFunctdef = m_myParentExpression.getCurrentFunction();
        if ( myFunctdef == null )
            return null;
        FunctionParameter myParmDef = myFunctdef.getParmDef( m_myPositionInParentExpression );
        return myParmDef;
    }

    /* ----------------------------------------------------------------------- */
    public boolean hasEditFunction() {
        // Compares with != against a literal, so it is true only when getEditorClass yields a
        // different String instance.
        return getEditorClass( getExpectedType() ) != "";
    }

    /* ----------------------------------------------------------------------- */
    public String getEditorClass( int expType ) {
        switch ( expType ) {
            case 0:
                return "";
            case 1:
                return "";
            case 2:
                return "";
            case 4:
                return "";
            case 8:
                return "";
            case 16:
                return "";
            case 32:
                return "";
            case 64:
                return "";
            case 128:
                return "";
            case 256:
                return "";
            case 32768:
                return "";
            default:
                return "";
        }
    }

    /* ----------------------------------------------------------------------- */
    public SqlTextHelper( JTextComponent widget ) {
        setWidget( widget );
        initialize();
        // 520 is 512 plus 8: typed text is parsed and expressions are shown in display mode 2.
        m_behaviorFlags = 520;

        SQLMouse aSQLMouse = new SQLMouse( this );
        getWidget().addMouseListener( aSQLMouse );

        // The document and key listeners are kept in fields so setMyOwnText can detach and
        // re-attach them.
        aSQLTextChange = new SQLTextChange();
        getWidget().getDocument().addDocumentListener( aSQLTextChange );

        aSQLKey = new SQLKey( this );
        getWidget().addKeyListener( aSQLKey );

    }

    /* ----------------------------------------------------------------------- */
    public SqlTextHelper( JTextComponent widget, int behavior ) {
        this( widget );
        // Runs after the defaults, so the requested bits are added to 520 and their partner bits
        // cleared.
        setBehavior( behavior );
    }

    /* ------------------------------------------------------------ */
    class SQLTextChange implements DocumentListener {

        /* ------------------------------------------------------------ */
        public void insertUpdate( DocumentEvent e ) {
            if ( !ImBusy )
                textValueChanged( e );
        }

        /* ------------------------------------------------------------ */
        public void removeUpdate( DocumentEvent e ) {
            if ( !ImBusy )
                textValueChanged( e );
        }

        /* ------------------------------------------------------------ */
        public void changedUpdate( DocumentEvent e ) {
            if ( !ImBusy )
                textValueChanged( e );
        }

        /* ------------------------------------------------------------ */
        public void textValueChanged( DocumentEvent event ) {

            if ( ImBusy ) {
                return;
            }
            // Drops events that leave the text unchanged, such as the helper's own writes recorded
            // in m_previousContents.
            if ( !getWidget().getText().equals( m_previousContents ) ) {
                m_previousContents = getWidget().getText();
                if ( m_previousContents.length() == 1 ) {
                    // a single character is handed on as the change itself
                    textChangeByUser( m_previousContents );
                } else
                    textChangeByUser( null );
            }
        }
    }

    /* ------------------------------------------------------------ */
    class DelayedSelectionSnooper implements Runnable {

        /* ------------------------------------------------------------ */
        public void run() {
            // Runs later on the event thread so the widget's double-click word selection has been
            // applied before it is recorded.
            setPrevFocusSel( getWidget().getSelectedText() );
        }
    }

    /* ----------------------------------------------------------------------- */
    public static final boolean isTokenDelimiter( char c ) {
        boolean retVal = false;
        if ( ( ( c == ' ' ) || ( c == '(' ) || ( c == ')' ) || ( c == ',' ) ) )
            retVal = true;
        return retVal;
    }

    /* ----------------------------------------------------------------------- */
    private boolean getCurrentTokenBounds( int[] bounds ) {
        String curText = getWidget().getText();

        int maxPos = curText.length();
        int curPos = getWidget().getCaretPosition();
        // Bounds use a 1-based start and an exclusive 0-based end; a caret at 0 is treated as 1 so
        // index curPos - 1 is valid.
        if ( curPos == 0 )
            curPos++;
        if ( maxPos > curPos ) {
            // If the character before the caret is a delimiter, the scan starts one character on,
            // inside the following token.
            if ( isTokenDelimiter( curText.charAt( curPos - 1 ) ) ) {
                // sitting on a token delimiter: step past it to the following token.
                curPos = curPos + 1;
            }
        }
        if ( maxPos == 0 ) {
            return false; // catch the empty string
        }

        // Fails when the checked character is a delimiter, e.g. "a " with the caret at the end.
        boolean haveChar = !isTokenDelimiter( curText.charAt( curPos - 1 ) );
        if ( haveChar ) {
            int start = curPos;
            int end = curPos;

            // For "f(ab)" with the caret at 3, start stays 3 at '(' and end grows to 4 at ')',
            // giving [3, 4].
            while ( ( start > 1 ) && !isTokenDelimiter( curText.charAt( start - 2 ) ) ) {
                start--;
            }

            while ( ( end < maxPos ) && !isTokenDelimiter( curText.charAt( end ) ) ) {
                end++;
            }

            bounds[0] = start;
            bounds[1] = end;
            return true;
        } else {
            return false;
        }
    }

    /* ----------------------------------------------------------------------- */
    public String getCurrentToken() {
        String curText = getWidget().getText();

        String token = "";
        int[] bounds = new int[2];
        if ( getCurrentTokenBounds( bounds ) ) {
            // The 1-based start becomes 0-based here, so bounds [3, 4] in "f(ab)" give "ab".
            token = curText.substring( bounds[0] - 1, bounds[1] );
        } else {
            token = "";
        }
        return token;
    }

    /* ----------------------------------------------------------------------- */
    public Expression getSelectedExpression() {
        // A non-empty selection becomes an UnparsedExpression of the selected text; the caret
        // position plays no part.
        String curSelText = getSelectedText();
        int i = getWidget().getCaretPosition();
        if ( i == 0 )
            i++;

        if ( m_myExp == null )
            return null;

        // only a non-empty selection yields a sub-expression, kept unparsed.
        if ( curSelText.length() > 0 )
            return new UnparsedExpression( curSelText );

        return null;
    }

    /* ----------------------------------------------------------------------- */
    // popmenu callback handlers.

    public void popMenuCallbackExpBuilder() {
    }

    /* ----------------------------------------------------------------------- */
    public void popMenuCallbackRevert( Expression exp ) {
    }

    /* ----------------------------------------------------------------------- */
    public void callbackUndo() {
    }

    /* ----------------------------------------------------------------------- */
    public void popMenuCallbackOtherColumn( String colname, Column col ) {
    }

    /* ----------------------------------------------------------------------- */
    public void popMenuCallbackAddValue( Expression newExp ) {
    }

    /* ----------------------------------------------------------------------- */
    public void popMenuCallbackFunction( Function fun ) {
    }

    /* ----------------------------------------------------------------------- */
    public void popMenuCallbackWrapWithFunction( Function fun ) {
    }

    /* ----------------------------------------------------------------------- */
    public void popMenuCallbackSetBehavior( Integer behavior ) {
    }

    /* ----------------------------------------------------------------------- */
    public void popMenuCallback( String parm1, String parm2, Object parm3 ) {
    }

    /* ----------------------------------------------------------------------- */
    public void showRevertPopmenu( JComponent where )
    {
    }

    /* ----------------------------------------------------------------------- */
    private void addUndoList( JPopupMenu addToMenu ) {
    }

    /* ----------------------------------------------------------------------- */
    private void addColumnList( JPopupMenu main, boolean addDirectly ) {
    }

    /* ----------------------------------------------------------------------- */
    public void showColumnPopmenu( JComponent where ) {
    }

    /* ----------------------------------------------------------------------- */
    public static final boolean isFunctionString( String str ) {
        boolean ret = false;

        // Exact match only, against +, -, *, / and ||; surrounding spaces or other text give
        // false.
        if ( str.equals( "+" ) )
            ret = true;
        if ( str.equals( "-" ) )
            ret = true;
        if ( str.equals( "*" ) )
            ret = true;
        if ( str.equals( "/" ) )
            ret = true;
        if ( str.equals( "||" ) )
            ret = true;

        return ret;
    }

    /* ----------------------------------------------------------------------- */
    public static final boolean isMarkerToken( String str ) {
        // True for any non-empty text that begins with '<' and ends with '>'; "<>" qualifies,
        // while "<" alone fails the end test.
        boolean ret = true;

        if ( str.length() == 0 ) {
            ret = false;
        } else {
            if ( str.charAt( 0 ) != '<' )
                ret = false;

            if ( str.charAt( str.length() - 1 ) != '>' )
                ret = false;
        }

        return ret;
    }

    /* ----------------------------------------------------------------------- */
    private void selAll() {
        String currentText = getWidget().getText();
        if ( currentText.length() > 0 ) {
            setSelection( 0, currentText.length() );
        }
    }


    /* ----------------------------------------------------------------------- */
    private void selectCurrentToken() {
        // select the whole token under the caret.
        int[] bounds = new int[2];
        // Fired before the bounds are checked, so listeners hear it even when no token is found.
        firePropertyChange( "NewCurrentToken", null, null );
        if ( getCurrentTokenBounds( bounds ) ) {
            // Start is moved back by one to turn the 1-based bound into a widget offset.
            setSelection( bounds[0] - 1, bounds[1] );
        }
    }

    /* ------------------------------------------------------------ */
    private TextReplacement tokenReplace( KeyEvent event, String curSelText ) {
        TextReplacement retVal = null;

        // Acts only on a selection wrapped in angle brackets; modifier, action, backspace and
        // delete keys leave the placeholder alone.
        if ( curSelText.length() < 2 )
            return retVal;

        if ( curSelText.charAt( 0 ) != '<' )
            return retVal;
        if ( curSelText.charAt( curSelText.length() - 1 ) != '>' )
            return retVal;

        if ( event.isActionKey() )
            return retVal;
        if ( event.getKeyCode() == KeyEvent.VK_SHIFT )
            return retVal;
        if ( event.getKeyCode() == KeyEvent.VK_CONTROL )
            return retVal;
        if ( event.getKeyCode() == KeyEvent.VK_ALT )
            return retVal;
        if ( ( event.getKeyCode() == KeyEvent.VK_BACK_SPACE ) || ( event.getKeyCode() == KeyEvent.VK_DELETE ) )
            return retVal;

        String tokenContents = curSelText.substring( 1, curSelText.length() - 1 );
        // The inner text is matched against localized labels; each label selects a type code that
        // is passed to SqlLogic for its literal prefix, suffix and example.
        if ( tokenContents.equals( bundle.getString( "SqlTextHelperPanel.charValue.txt" ) ) ) {
            String prefix = getQuery().getSqlLogic().getFormatPrefix( 4 );
            String suffix = getQuery().getSqlLogic().getFormatSuffix( 4 );
            // for a character
            if ( prefix.length() > 0 ) {	// if you have a prefix, then if  your user did not enter the prefix already, then you need to replace entirely the selection with your guts, prefix, the character, and the suffix.
                // If the typed key already starts the prefix, nothing is replaced and the key goes
                // through; otherwise with prefix and suffix "'" typing x yields "'x'" and a caret
                // offset of 2.
                if ( event.getKeyChar() != prefix.charAt( 0 ) ) {
                    retVal = new TextReplacement( prefix + event.getKeyChar() + suffix, prefix.length() + 1 );
                    String tooltip = getQuery().getSqlLogic().getFormatExample( 4 );
                    if ( tooltip != null ) {
                        // The format example becomes the widget's tooltip to show the expected
                        // literal form.
                        getWidget().setToolTipText( tooltip );
                    }
                }
            }
        }

        if ( tokenContents.equals( bundle.getString( "SqlTextHelperPanel.dateValue.txt" ) ) ) {
            String prefix = getQuery().getSqlLogic().getFormatPrefix( 16 );
            String suffix = getQuery().getSqlLogic().getFormatSuffix( 16 );
            if ( prefix.length() > 0 ) {	// if you have a prefix, then if  your user did not enter the prefix already, then you need to replace entirely the selection with your guts, prefix, the character, and the suffix.
                if ( event.getKeyChar() != prefix.charAt( 0 ) ) {
                    retVal = new TextReplacement( prefix + event.getKeyChar() + suffix, prefix.length() + 1 );

                    String tooltip = getQuery().getSqlLogic().getFormatExample( 16 );
                    if ( tooltip != null ) {
                        getWidget().setToolTipText( tooltip );
                    }

                }
            }
        }

        if ( tokenContents.equals( bundle.getString( "SqlTextHelperPanel.timeValue.txt" ) ) ) {
            String prefix = getQuery().getSqlLogic().getFormatPrefix( 32 );
            String suffix = getQuery().getSqlLogic().getFormatSuffix( 32 );
            if ( prefix.length() > 0 ) {	// if you have a prefix, then if  your user did not enter the prefix already, then you need to replace entirely the selection with your guts, prefix, the character, and the suffix.
                if ( event.getKeyChar() != prefix.charAt( 0 ) ) {
                    retVal = new TextReplacement( prefix + event.getKeyChar() + suffix, prefix.length() + 1 );
                    String tooltip = getQuery().getSqlLogic().getFormatExample( 32 );
                    if ( tooltip != null ) {
                        getWidget().setToolTipText( tooltip );
                    }
                }
            }
        }

        if ( tokenContents.equals( bundle.getString( "SqlTextHelperPanel.timestampValue.txt" ) ) ) {
            String prefix = getQuery().getSqlLogic().getFormatPrefix( 64 );
            String suffix = getQuery().getSqlLogic().getFormatSuffix( 64 );
            if ( prefix.length() > 0 ) {	// if you have a prefix, then if  your user did not enter the prefix already, then you need to replace entirely the selection with your guts, prefix, the character, and the suffix.
                if ( event.getKeyChar() != prefix.charAt( 0 ) ) {
                    retVal = new TextReplacement( prefix + event.getKeyChar() + suffix, prefix.length() + 1 );
                    String tooltip = getQuery().getSqlLogic().getFormatExample( 64 );
                    if ( tooltip != null ) {
                        getWidget().setToolTipText( tooltip );
                    }
                }
            }
        }

        return retVal;
    }

    /* ------------------------------------------------------------ */
    private TextReplacement intelliReplace( KeyEvent event, String curSelText ) {
        TextReplacement retVal = null;

        // Needs "<{" and "}>" around a choice list, so "<{x}>" is the shortest accepted selection.
        if ( curSelText.length() < 5 )
            return retVal;

        if ( curSelText.charAt( 0 ) != '<' )
            return retVal;
        if ( curSelText.charAt( 1 ) != '{' )
            return retVal;

        if ( curSelText.charAt( curSelText.length() - 1 ) != '>' )
            return retVal;
        if ( curSelText.charAt( curSelText.length() - 2 ) != '}' )
            return retVal;

        if ( event.isActionKey() )
            return retVal;

        String choiceList = curSelText.substring( 2, curSelText.length() - 2 );
        StringTokenizer st = new StringTokenizer( choiceList, "|", false );
        while ( st.hasMoreTokens() ) {
            String thisone = st.nextToken();
            if ( thisone.length() > 1 ) {
                // The first choice longer than one character whose leading character equals the
                // typed key in either case wins; typing d over "<{ASC|DESC}>" gives "DESC" with
                // the caret after it.
                if ( ( Character.toUpperCase( event.getKeyChar() ) == thisone.charAt( 0 ) ) || ( Character.toLowerCase( event.getKeyChar() ) == thisone.charAt( 0 ) ) ) {
                    retVal = new TextReplacement( thisone, thisone.length() );
                    break;
                }
            }
        }
        return retVal;
    }

    /* ------------------------------------------------------------ */
    static class SQLKey extends KeyAdapter {

        private final SqlTextHelper helper;

        /**
         * Set after a press was handled; keyTyped consumes the following typed event so the
         * character isn't inserted a second time, and keyReleased consumes while it is still set.
         */
        boolean eatRelease;


        SQLKey(SqlTextHelper helper) {
            this.helper = helper;
            eatRelease = false;
        }

        /* ------------------------------------------------------------ */
        @Override
        public void keyTyped( KeyEvent event ) {
            if ( eatRelease ) {
                event.consume();
                eatRelease = false;
            }
        }

        /* ------------------------------------------------------------ */
        // the selection shows up at release time, not press time.  on pick time it's not yet been asserted.  We want to know, what is the current selection?
        @Override
        public void keyReleased( KeyEvent event ) {
            if ( eatRelease ) {
                event.consume();
                return;
            }
            // The new selection is only visible once the key is released, so it is recorded here.
            String cursel = helper.getSelectedText();
            if ( !cursel.equals( helper.getPrevFocusSel() ) )
                helper.setPrevFocusSel( cursel );
        }

        /* ------------------------------------------------------------ */
        @Override
        public void keyPressed( KeyEvent event ) {
            if ( ( event.getKeyCode() == KeyEvent.VK_A ) && ( event.isControlDown() ) ) {
                // Ctrl+A uses the helper's own select-all and swallows the key.
                helper.selAll();
                eatRelease = true;
                event.consume();
                return;
            }

            JTextComponent widg = helper.getWidget();

            String curSelText = helper.getSelectedText();
            String curText = widg.getText();
            TextReplacement newStuff;

            if ( curSelText == null ) {
                return;
            }

            // Replacement needs a selection; plain typing with no selection is left to the widget.
            if ( curSelText.length() <= 0 ) {
                return;
            }

            String prefix;
            String suffix;

            int selEnd = widg.getSelectionEnd();
            int selStart = widg.getSelectionStart();

            prefix = curText.substring( 0, selStart );
            suffix = curText.substring( selEnd );

            // Choice lists are tried before typed placeholders; the widget's setText re-parses the
            // result through the document listener.
            newStuff = helper.intelliReplace( event, curSelText );
            if ( newStuff != null ) {
                String newText = prefix + newStuff.getReplacementText() + suffix;
                int newpos = prefix.length() + newStuff.getCursorAdvance();
                widg.setText( newText );
                widg.repaint();
                helper.setCaretPosition( newpos );

                // now highlight what we just inserted.
                if ( newStuff.getReplacementText().length() > 1 ) {
                    // Selects all but the first character; "DESC" after a 3-character prefix
                    // selects offsets 4 to 7, "ESC", leaving the typed letter unselected.
                    helper.setSelection( prefix.length() + 1, prefix.length() + newStuff.getReplacementText().length() );
                }
                event.consume();
                eatRelease = true;
            } else {
                newStuff = helper.tokenReplace( event, curSelText );
                if ( newStuff != null ) {
                    String newText = prefix + newStuff.getReplacementText() + suffix;
                    int newpos = prefix.length() + newStuff.getCursorAdvance();
                    widg.setText( newText );
                    widg.repaint();
                    helper.setCaretPosition( newpos );
                    event.consume();
                    eatRelease = true;
                }
            }
        }
    }

    /* ------------------------------------------------------------ */
    class TextReplacement {

        String newString = null;

        /**
         * Caret offset counted from the start of the replacement text, not from the start of the
         * field.
         */
        int cursorAdvanceInNewString = 0;

        public TextReplacement( String s, int i ) {
            newString = s;
            cursorAdvanceInNewString = i;
        }

        public String getReplacementText() {
            return newString;
        }

        public int getCursorAdvance() {
            return cursorAdvanceInNewString;
        }

        public void setReplacementText( String s ) {
            newString = s;
        }

        public void setCursorAdvance( int adv ) {
            cursorAdvanceInNewString = adv;
        }
    }

    /* ----------------------------------------------------------------------- */
    public void setVisible( boolean newVal ) {
        getWidget().setVisible( newVal );
    }

    /* ----------------------------------------------------------------------- */
    public void setEditable( boolean newVal ) {
        getWidget().setEditable( newVal );
    }

    /* ------------------------------------------------------------ */
    static class SQLMouse extends MouseAdapter {

        private final SqlTextHelper helper;

        SQLMouse(SqlTextHelper helper ) {
            this.helper = helper;
        }

        /* ------------------------------------------------------------ */
        @Override
        public void mouseReleased( MouseEvent event ) {
            int modifiers = event.getModifiers();
            // The popup path is chosen when the right-button bit is set; flag 1 blocks it, and
            // flag 2 blocks the token selection below.
            boolean isPopTrigger = ( ( modifiers & MouseEvent.BUTTON3_MASK ) != 0 );
            if ( isPopTrigger & ( !helper.hasBehavior( 1 ) ) ) {
                helper.popMenuRequest( event );
            } else if ( !helper.hasBehavior( 2 ) ) {
                // select an entire token.
                String cursel = helper.getSelectedText();
                // With nothing selected, a click on an operator or a <marker> selects the whole
                // token; a double click elsewhere is checked later by DelayedSelectionSnooper.
                if ( cursel == null || cursel.length() == 0 ) {
                    String currentToken = helper.getCurrentToken();
                    if ( isFunctionString( currentToken ) ) {
                        helper.selectCurrentToken();
                    } else if ( isMarkerToken( currentToken ) ) {
                        helper.selectCurrentToken();
                    } else {
                        if ( event.getClickCount() > 1 ) {
                            SwingUtilities.invokeLater( helper.new DelayedSelectionSnooper() );
                        }
                    }
                }
            }
            // the selection shows up at release time, not press time.  on pick time it's not yet been asserted.
            String cursel = helper.getSelectedText();
            if ( cursel == null ) {
                cursel = "";
            }
            if ( !cursel.equals( helper.getPrevFocusSel() ) ) {
                helper.setPrevFocusSel( cursel );
            }
        }
    }

    /* ----------------------------------------------------------------------- */
    public void requestFocus() {
        getWidget().requestFocus();
    }

    /* ----------------------------------------------------------------------- */
    public void runExpressionBuilder() {
        popMenuCallbackExpBuilder();
    }

    /* ----------------------------------------------------------------------- */
    public String getText() {
        return getWidget().getText();
    }

    /* ----------------------------------------------------------------------- */
    public int getSelectionStart() {
        return getWidget().getSelectionStart();
    }

    /* ----------------------------------------------------------------------- */
    public int getSelectionEnd() {
        return getWidget().getSelectionEnd();
    }

    /* ----------------------------------------------------------------------- */
    public void setCaretPosition( int i ) {
        getWidget().setCaretPosition( i );
        // Moving the caret drops any selection, so the remembered selection is cleared to match.
        setPrevFocusSel( "" );						// moving the curent position causes the selection to be dropped
    }

    /* ----------------------------------------------------------------------- */
    public void setSelection( int start, int end ) {
        JTextComponent wid = getWidget();

        // setDot and moveDot can throw; drop all highlights instead of failing.
        try{
            // setDot then moveDot selects from start to end, with the caret left at end.
            wid.getCaret().setDot(start);
            wid.getCaret().moveDot(end);
        }
        catch( Throwable t) {
            // Offsets outside the text end up here; the highlights are removed and the call
            // returns normally.
            wid.getHighlighter().removeAllHighlights();
        }
        
        // Records the widget's selection afterwards, which can be null when nothing ended up
        // selected.
        setPrevFocusSel( getWidget().getSelectedText() );
    }


    /* ----------------------------------------------------------------------- */
    public void popMenuRequest( MouseEvent event ) {
    }
}
