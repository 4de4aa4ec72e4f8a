/*
 * Mutable holder for one migration run. The constructor fixes the source root, the destination
 * root and the ordered steps. MigracaoFactory then fills the remaining paths through setters
 * before MigracaoExecutor passes the object to each step. Getters return the stored references
 * themselves, so a step that changes an array or the queue changes it for every later step.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

import br.com.midatec.afv.app.compatibilidade.comandos.Step;

import java.io.File;
import java.util.Queue;

public class Migracao {

    private String[] pathsBackup;
    /**
     * Legacy root directories, as returned by ApplicationPath.getLegacyRootPaths in
     * MigracaoFactory.
     */
    private File[] pathsOrigem;
    /**
     * Folder names whose contents are to be copied; MigracaoFactory puts BANCO and RASCUNHOS here.
     */
    private String[] pathsToCopy;
    private String[] pathsToMove;
    /**
     * Log path of the run, the same path MigracaoExecutor opens its log writer on.
     */
    private String pathFileMigracao;
    private String pathFileBackup;
    private String pathOrigem;
    private String pathDestino;
    /**
     * MigracaoExecutor runs these in iteration order; its for-each loop reads the queue without
     * removing any step.
     */
    private Queue<Step> stepsParaMigracao;

    public Migracao(String pathOrigem, String pathDestino, Queue<Step> stepsParaMigracao) {
        this.pathOrigem = pathOrigem;
        this.pathDestino = pathDestino;
        this.stepsParaMigracao = stepsParaMigracao;
    }

    public String getPathDestino() {
        return pathDestino;
    }

    public String getPathFileBackup() {
        return pathFileBackup;
    }

    public String getPathFileMigracao() {
        return pathFileMigracao;
    }

    public String getPathOrigem() {
        return pathOrigem;
    }

    public String[] getPathsBackup() {
        return pathsBackup;
    }

    public File[] getPathsOrigem() {
        return pathsOrigem;
    }

    public String[] getPathsToCopy() {
        return pathsToCopy;
    }

    public String[] getPathsToMove() {
        return pathsToMove;
    }

    public Queue<Step> getStepsParaMigracao() {
        return stepsParaMigracao;
    }

    public void setPathDestino(String pathDestino) {
        this.pathDestino = pathDestino;
    }

    public void setPathFileBackup(String pathFileBackup) {
        this.pathFileBackup = pathFileBackup;
    }

    public void setPathFileMigracao(String pathFileMigracao) {
        this.pathFileMigracao = pathFileMigracao;
    }

    public void setPathOrigem(String pathOrigem) {
        this.pathOrigem = pathOrigem;
    }

    public void setPathsBackup(String[] pathsBackup) {
        this.pathsBackup = pathsBackup;
    }

    public void setPathsOrigem(File[] pathsOrigem) {
        this.pathsOrigem = pathsOrigem;
    }

    public void setPathsToCopy(String[] pathsToCopy) {
        this.pathsToCopy = pathsToCopy;
    }

    public void setPathsToMove(String[] pathsToMove) {
        this.pathsToMove = pathsToMove;
    }

    public void setStepsParaMigracao(Queue<Step> stepsParaMigracao) {
        this.stepsParaMigracao = stepsParaMigracao;
    }
}
