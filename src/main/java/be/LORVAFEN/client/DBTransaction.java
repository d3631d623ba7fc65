/*
 * A client-side handle for one server transaction running over a DBConnection. It executes DML,
 * queries and batches of statements, sending text commands or structured server commands depending
 * on the server's specification version. Each *AndEndTransaction variant commits when the work
 * succeeds and rolls back when it fails. A null connection field marks the handle as closed: it is
 * cleared by end() and whenever the connection reports that it has closed, and checkOpen rejects
 * further use. Nested transactions form a chain in which each handle holds at most one direct
 * child.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.client.jsba.DBObject;
import be.LORVAFEN.client.jsba.UpdatableDBObject;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.util.Version;

import java.util.Collection;

public class DBTransaction
{
  /**
   * When set, commit() sends nothing to servers at version 1.2 or later, and rollback() sends
   * nothing at all.
   */
  private boolean autoCommit;
  /**
   * Null once the transaction has ended or the connection has been reported closed; every public
   * operation that checks this field fails from then on.
   */
  private DBConnection connection;
  /**
   * The direct child transaction. It is cleared by the child's end(), so the next nested start
   * creates a new child here.
   */
  private DBTransaction nestedTransaction;
  private DBTransaction parentTransaction;
  private long transactionID;
  private TransactionMode mode;
  private String owner;

  /**
   * Creates a nested handle that inherits its owner and its connection from the parent. The parent
   * must not be null.
   */
  DBTransaction(DBTransaction parentTransaction, boolean autoCommit, long transactionID, TransactionMode mode)
  {
    this.parentTransaction = parentTransaction;
    this.owner = parentTransaction.owner;
    this.connection = parentTransaction.connection;
    this.autoCommit = autoCommit;
    this.transactionID = transactionID;
    this.mode = mode;
  }

  DBTransaction(String owner, boolean autoCommit, DBConnection connection, long transactionID, TransactionMode mode)
  {
    this.owner = owner;
    this.autoCommit = autoCommit;
    this.connection = connection;
    this.transactionID = transactionID;
    this.mode = mode;
  }

  /**
   * Throws IllegalTransactionStateException when the handle has been ended or its connection has
   * been lost.
   */
  private void checkOpen()
  {
    if (this.connection == null)
      throw new IllegalTransactionStateException();
  }

  /**
   * If the connection reports that it is closed, the handle drops its reference so that later
   * calls fail at once in checkOpen.
   */
  private Relation executeServerCommand(ServerCommand command)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      return this.connection.execServerCommand(command);
    }
    catch (ConnectionClosedException conClosedException)
    {
      this.connection = null;
      throw conClosedException;
    }
  }

  private Relation executeCommandText(String commandText)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      // The length tests keep substring from throwing on short text. For example, "ROLLBACK R" or
      // "COMMIT" skip the extra commit, while "ADD R,X" on an autocommit handle against a pre-1.2
      // server gets one.
      Relation result = this.connection.execDml(commandText);

      // Servers before 1.2 need an explicit commit in autocommit mode, unless the command itself ends the transaction
      if ((this.autoCommit) && (this.connection.getSpecificationVersionForServer().isBefore(Version.ONE_TWO)) && 
        ((commandText.length() <= 7) || (!commandText.substring(0, 8).equalsIgnoreCase("ROLLBACK"))) && (
        (commandText.length() <= 5) || (!commandText.substring(0, 6).equalsIgnoreCase("COMMIT"))))
      {
        this.connection.commitTransaction();
      }
      return result;
    }
    catch (ConnectionClosedException conClosedException)
    {
      this.connection = null;
      throw conClosedException;
    }
    catch (ErrorMessageException errorMessageException)
    {
      // For servers before 1.2 a server error also ends the transaction with a rollback and closes
      // this handle; from 1.2 on the transaction stays usable after the error.
      if (this.connection.getSpecificationVersionForServer().isBefore(Version.ONE_TWO))
      {
        // end(false) sets the connection to null, which is why each *AndEndTransaction catch
        // checks for null before it ends the transaction again.
        end(false);
      }
      throw errorMessageException;
    }
  }

  /**
   * Nothing is sent when autocommit is on and the server is at version 1.2 or later. Otherwise the
   * call goes to commitIfNeeded. Unlike end(true), this leaves the handle open.
   */
  public final void commit()
    throws ConnectionClosedException
  {
    checkOpen();

    if ((!this.autoCommit) || (this.connection.getSpecificationVersionForServer().isBefore(Version.ONE_TWO)))
      try
      {
        this.connection.commitIfNeeded();
      }
      catch (ConnectionClosedException conClosedException)
      {
        this.connection = null;
        throw conClosedException;
      }
  }

  /**
   * Prefixes the query with "CACHE " and sends it through the DmlCommand path chosen by server
   * version.
   */
  public final Relation compileAndCacheQuery(String query)
    throws ConnectionClosedException, ErrorMessageException
  {
    return execDmlCommand(new StringBuilder().append("CACHE ").append(query).toString());
  }

  /**
   * Prefixes the query with "COMPILE " and runs it the same way as any other DML text.
   */
  public final Relation compileQuery(String query)
    throws ConnectionClosedException, ErrorMessageException
  {
    return execDmlCommand(new StringBuilder().append("COMPILE ").append(query).toString());
  }

  public final void dbAdd(String relationVariableName, DBObject dbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    execDmlCommand(dbAddCommand(relationVariableName, dbo));
  }

  /**
   * Runs the add and then commits and closes the transaction. On a server error, the transaction
   * is rolled back only if the handle is still open, because pre-1.2 servers have already ended
   * it. Runtime exceptions and Errors roll back unconditionally before being rethrown. A
   * ConnectionClosedException is not caught and passes straight through, since the connection
   * field has already been cleared.
   */
  public final void dbAddAndEndTransaction(String relationVariableName, DBObject dbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      dbAdd(relationVariableName, dbo);
      end(true);
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final DmlAddCommand dbAddCommand(String relationVariableName, DBObject dbo)
  {
    return new DmlAddCommand(relationVariableName, dbo);
  }

  public final void dbAssert(String relationVariableName, DBObject dbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    execDmlCommand(dbAssertCommand(relationVariableName, dbo));
  }

  /**
   * Follows the same commit-on-success and rollback-on-failure pattern as dbAddAndEndTransaction.
   */
  public final void dbAssertAndEndTransaction(String relationVariableName, DBObject dbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      dbAssert(relationVariableName, dbo);
      end(true);
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final DmlAssertCommand dbAssertCommand(String relationVariableName, DBObject dbo)
  {
    return new DmlAssertCommand(relationVariableName, dbo);
  }

  public final void dbDelete(String relationVariableName, DBObject dbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    execDmlCommand(dbDeleteCommand(relationVariableName, dbo));
  }

  /**
   * Follows the same commit-on-success and rollback-on-failure pattern as dbAddAndEndTransaction.
   */
  public final void dbDeleteAndEndTransaction(String relationVariableName, DBObject dbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      dbDelete(relationVariableName, dbo);
      end(true);
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final DmlDeleteCommand dbDeleteCommand(String relationVariableName, DBObject dbo)
  {
    return new DmlDeleteCommand(relationVariableName, dbo);
  }

  public final void dbUnAssert(String relationVariableName, DBObject dbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    execDmlCommand(dbUnAssertCommand(relationVariableName, dbo));
  }

  /**
   * Follows the same commit-on-success and rollback-on-failure pattern as dbAddAndEndTransaction.
   */
  public final void dbUnAssertAndEndTransaction(String relationVariableName, DBObject dbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      dbUnAssert(relationVariableName, dbo);
      end(true);
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final DmlUnassertCommand dbUnAssertCommand(String relationVariableName, DBObject dbo)
  {
    return new DmlUnassertCommand(relationVariableName, dbo);
  }

  /**
   * If building the update command throws NoUpdatesException, nothing is sent and the call returns
   * normally.
   */
  public final void dbUpdate(String relationVariableName, UpdatableDBObject pDbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      execDmlCommand(dbUpdateCommand(relationVariableName, pDbo));
    }
    catch (NoUpdatesException noUpdatesException)
    {
    }
  }

  public final void dbUpdateAndEndTransaction(String relationVariableName, UpdatableDBObject pDbo)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      dbUpdate(relationVariableName, pDbo);
      end(true);
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final DmlUpdateCommand dbUpdateCommand(String relationVariableName, UpdatableDBObject pDbo)
    throws NoUpdatesException
  {
    return new DmlUpdateCommand(relationVariableName, pDbo);
  }

  /**
   * Tells the server to commit or roll back this transaction ID. The finally block closes the
   * handle and unlinks it from its parent even when the server call throws.
   */
  public final void end(boolean commit)
    throws ConnectionClosedException
  {
    checkOpen();
    try
    {
      this.connection.endTransactionChecked(commit, this.transactionID);
    }
    finally
    {
      this.connection = null;
      // The parent starts its next nested transaction itself, no longer through this ended one.
      if (this.parentTransaction != null)
        this.parentTransaction.nestedTransaction = null;
    }
  }

  /**
   * Servers before version 1.4 receive the text form of the command, and later servers receive the
   * structured ServerCommand. onExecuted runs only after the command succeeds; an exception skips
   * it.
   */
  public final Relation execDmlCommand(DmlCommand command)
    throws ConnectionClosedException, ErrorMessageException
  {
    checkOpen();
    Relation result;
    if (this.connection.getSpecificationVersionForServer().isBefore(Version.ONE_FOUR))
    {
      result = executeCommandText(command.getCommand());
    }
    else
    {
      result = execDmlCommand(command.getServerCommand());
    }
    command.onExecuted();
    return result;
  }

  public final Relation execDmlCommand(ServerCommand command)
    throws ConnectionClosedException, ErrorMessageException
  {
    checkOpen();
    return executeServerCommand(command);
  }

  public final Relation execDmlCommand(String dmlText)
    throws ConnectionClosedException, ErrorMessageException
  {
    checkOpen();
    return executeCommandText(dmlText);
  }

  /**
   * Unlike execDmlCommand(DmlCommand), this variant always sends the text form, whatever the
   * server version. It calls onExecuted before committing.
   */
  public final Relation execDmlCommandAndEndTransaction(DmlCommand command)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      Relation result = execDmlCommand(command.getCommand());
      command.onExecuted();
      end(true);
      return result;
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final Relation execDmlCommandAndEndTransaction(ServerCommand command)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      Relation result = execDmlCommand(command);
      end(true);
      return result;
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final Relation execDmlCommandAndEndTransaction(String dmlText)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      Relation result = execDmlCommand(dmlText);
      end(true);
      return result;
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  /**
   * Wraps the toString of each element in "CMD(...)" and sends the result as one text command; for
   * example, elements A and B become "CMD(A)CMD(B)". onExecuted is called on every element only
   * when all of them are DmlCommands. An empty collection returns null without contacting the
   * server and without checking that the handle is open.
   */
  public final Relation execMultipleStatement(Collection statements)
    throws ConnectionClosedException, ErrorMessageException
  {
    boolean dmlCommandsOnly = true;
    String statementText = "";
    for (Object statement : statements)
    {
      if (!(statement instanceof DmlCommand))
        dmlCommandsOnly = false;
      statementText = new StringBuilder().append(statementText).append("CMD(").append(statement).append(")")
        .toString();
    }
    if (statementText.length() > 0)
    {
      Relation result = execDmlCommand(statementText);
      if (dmlCommandsOnly)
      {
        for (DmlCommand statement : (Collection<DmlCommand>) statements)
        {
          statement.onExecuted();
        }
      }
      return result;
    }

    return null;
  }

  /**
   * Builds a single text batch from each command's getCommand() and then calls onExecuted on every
   * command. An empty array returns null without sending anything.
   */
  public final Relation execMultipleStatement(DmlAssignmentCommand[] assignmentCommands)
    throws ConnectionClosedException, ErrorMessageException
  {
    int assignmentCommandsLength = assignmentCommands.length;
    if (assignmentCommandsLength > 0)
    {
      String dml = "";
      for (int i = 0; i < assignmentCommandsLength; i++)
      {
        dml = new StringBuilder().append(dml).append("CMD(").append(assignmentCommands[i].getCommand()).append(")")
          .toString();
      }
      Relation result = execDmlCommand(dml);

      for (DmlAssignmentCommand assignmentCommand : assignmentCommands)
        assignmentCommand.onExecuted();
      return result;
    }

    return null;
	}

  /**
   * Sends the raw texts as one "CMD(...)" batch. An empty array returns null.
   */
  public final Relation execMultipleStatement(String[] dmlText)
    throws ConnectionClosedException, ErrorMessageException
  {
    int dmlTextLength = dmlText.length;
    if (dmlTextLength > 0)
    {
      String dml = "";
      for (int i = 0; i < dmlTextLength; i++)
      {
        dml = new StringBuilder().append(dml).append("CMD(").append(dmlText[i]).append(")").toString();
      }
      return execDmlCommand(dml);
    }

    return null;
  }

  public final Relation execMultipleStatementAndEndTransaction(Collection statements)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      Relation result = execMultipleStatement(statements);
      end(true);
      return result;
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final Relation execMultipleStatementAndEndTransaction(DmlAssignmentCommand[] assignmentCommands)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      Relation result = execMultipleStatement(assignmentCommands);
      end(true);
      return result;
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final Relation execMultipleStatementAndEndTransaction(String[] dmlText)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
      Relation result = execMultipleStatement(dmlText);
      end(true); 
      return result;
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  /**
   * Runs every query in a single INQUIRE. For example, ["R", "S"] becomes
   * "EXTEND(TABLE_DEE,(0(R)1(S)))", and each result is then read from the attribute of the one
   * result tuple named by its index. An empty array still sends "EXTEND(TABLE_DEE,())".
   */
  public final Relation[] execQueries(String[] queries)
    throws ConnectionClosedException, ErrorMessageException
  {
    Relation[] result = new Relation[queries.length];
    StringBuilder queriesString = new StringBuilder();
    queriesString.append("EXTEND(TABLE_DEE,(");
    for (int i = 0; i < queries.length; i++)
    {
      queriesString.append(Integer.toString(i)).append('(').append(queries[i]).append(')');
    }
    queriesString.append(')').append(')');
    Relation queriesResult = execQuery(queriesString.toString());
    for (int i = 0; i < queries.length; i++)
    {
      result[i] = queriesResult.iterator().next()
		  .rvaValue(NameIdentifier.get(Integer.toString(i)));
    }
    return result;
  }

  public final Relation[] execQueriesAndEndTransaction(String[] queries)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
       	Relation[] executedQueries = execQueries(queries);
       	end(true);
       	return executedQueries;
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  /**
   * Prefixes the query with "INQUIRE " and sends it as DML.
   */
  public final Relation execQuery(String query)
    throws ConnectionClosedException, ErrorMessageException
  {

    return execDmlCommand(new StringBuilder().append("INQUIRE ").append(query).toString());
  }

  public final Relation execQueryAndEndTransaction(String query)
    throws ConnectionClosedException, ErrorMessageException
  {
    try
    {
       Relation result = execQuery(query);
       end(true);
       return result;
    }
    catch (ErrorMessageException emEx)
    {
      if (this.connection != null)
        end(false);
      throw emEx;
    }
    catch (RuntimeException rtEx)
    {
      end(false);
      throw rtEx;
    }
    catch (Error error)
    {
      end(false);
      throw error;
    }
  }

  public final DBTransaction getParentTransaction()
  {
    return this.parentTransaction;
  }

  public final long getTransactionID()
  {
    return this.transactionID;
  }

  public final boolean isAutoCommit()
  {
    return this.autoCommit;
  }

  public final boolean isReadOnly()
  {
    return this.mode.isReadOnly();
  }

  /**
   * Sends a rollback for this transaction ID only when autocommit is off. The handle stays open
   * afterwards.
   */
  public final void rollback()
    throws ConnectionClosedException
  {
    checkOpen();
    if (!this.autoCommit)
      try
      {
        this.connection.rollbackTransaction(this.transactionID);
      }
      catch (ConnectionClosedException conClosedException)
      {
        this.connection = null;
        throw conClosedException;
      }
  }

  /**
   * Opens a nested transaction that copies this handle's autocommit and read-only settings.
   */
  public final DBTransaction savePoint()
    throws ConnectionClosedException
  {
    return startNestedTransaction(this.autoCommit, isReadOnly());
  }

  /**
   * If this handle has no child, the connection is asked for a sub-transaction, which becomes the
   * child. Otherwise the request goes down to the child, so a new transaction always attaches to
   * the deepest level. For example, with T → C, calling T.startNestedTransaction creates N as C's
   * child.
   */
  public final DBTransaction startNestedTransaction(boolean autoCommit, boolean readOnly)
    throws ConnectionClosedException
  {
    if (this.nestedTransaction == null)
      try
      {
        this.nestedTransaction = this.connection.startSubTransaction(autoCommit, TransactionMode.getTransactionMode(readOnly));

        return this.nestedTransaction;
      }
      catch (ConnectionClosedException conClosedException)
      {
        this.connection = null;
        throw conClosedException;
      }

    return this.nestedTransaction.startNestedTransaction(autoCommit, readOnly);
  }

  @Override
  public String toString()
  {
    return new StringBuilder().append("Transaction ").append(super.toString()).append("with server-side ID ")
      .append(this.transactionID).append(" owned by ").append(this.owner).append("on ").append(this.connection)
      .toString();
  }
}
